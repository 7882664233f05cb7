/*
 * Robolectric tests for the map, directions, news, organiser messages and push handling, each run
 * against a fresh backend stub with the seeded visitor already signed in. Every test opens a
 * screen through tapMenu, which calls the menu fragment's click handler and then drains the main
 * looper so that launched activities and dialogs exist. The started helper then builds the next
 * launched activity from its intent. Results are checked in the views, in the local database, in
 * the posted notifications, or in the stub's tables for data the app uploads. The harness is
 * started before sign-in and stopped after every test, so no test sees another's data.
 */
package com.dranomex.leader.nadc;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.fragments.MainMenuFragment;
import com.dranomex.leader.nadc.fragments.MainMenuItemsAdapter;
import com.dranomex.leader.nadc.menu.MainMenuItem;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.ChatMsg;
import com.dranomex.leader.nadc.providers.ChatMsgProvider;
import com.dranomex.leader.nadc.service.MyFirebaseMessagingService;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 38, 40, 42 and 46: the exposition map and directions, the news, the organiser messages and
 * push notifications with the device token, for the seeded visitor at expo 1.
 */
@RunWith(RobolectricTestRunner.class)
public class MapNewsAndPushTest {

    /**
     * Backend stub returned by AppHarness.start. The token test polls its ACCOUNTS table to see
     * what the app uploaded.
     */
    private BackendServer mServer;
    /**
     * The signed-in main screen. Both helpers read its menu fragment and the intents it starts.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // The stub must be running before sign-in, because signIn talks to it and returns the
        // intent that opens the main screen.
        mServer = AppHarness.start();
        Intent next = AppHarness.signIn("visitor@company.example", "visitor1");
        // setup() runs create, start and resume, so the menu fragment is attached before any test
        // taps it.
        mMain = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the harness here means each test begins against a newly seeded server.
        AppHarness.stop();
    }

    /**
     * Calls processMenuItemClick directly rather than clicking a row, so it works whether or not
     * the item's row is laid out. Without the looper idle, posted work such as an activity start
     * or a dialog show would not have run yet.
     */
    private void tapMenu(MainMenuItemType item) {
        ((MainMenuFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout))
                .processMenuItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity consumes one intent per call, so repeated calls return launched
     * screens in launch order. The class-name assertion fails early if a different screen was
     * opened. The looper is idled after setup so the screen's posted loading has run before the
     * caller inspects it.
     */
    private <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void exhibitorShownOnTheLayoutAmongAllStands() {
        tapMenu(MainMenuItemType.EXHIBITORS);
        RecyclerView list = mMain.findViewById(R.id.recyclerView);
        // Only rows currently laid out as children are scanned. If stand A12 is not among them,
        // nothing is clicked and started fails on a missing intent.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("A12".equals(((TextView) row.findViewById(R.id.spaceNumberTextView)).getText().toString())) {
                row.findViewById(R.id.showOnMapButton).performClick();
            }
        }
        MapActivity map = started(mMain, MapActivity.class);

        WebView page = map.findViewById(R.id.webView);
        // getLastLoadData holds the data passed to loadData. The page is Base64-encoded, so it is
        // decoded to UTF-8 before the markup is searched.
        String html = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        // Both stands of the layout image are links to their companies; company 101's stand is marked
        assertTrue(html.contains("linkClick(this,101)"));
        assertTrue(html.contains("linkClick(this,102)"));
        // The selected stand's outline must carry exactly this path. A change in how the path
        // string is written makes this check fail even if the drawing looks the same.
        assertTrue(html.contains("id=\"selectedPath\" d=\"M20 20 H180 V180 H20 Z\""));
    }

    @Test
    public void directionsShowTheDownloadedDirectionsImage() {
        tapMenu(MainMenuItemType.DIRECTIONS);
        // The directions item reuses MapActivity, which loads an image instead of the stand
        // layout.
        MapActivity map = started(mMain, MapActivity.class);

        String url = shadowOf((WebView) map.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL must be a file URL inside the app's files directory, ending with the image name
        // served by the stub.
        assertTrue(url, url.startsWith("file:/") && url.endsWith("/files/a.png"));
        // Removing the "file:" prefix leaves a local path. Its existence shows the image was
        // actually downloaded, not only referenced.
        assertTrue(new File(url.substring("file:".length())).exists());
        assertEquals(View.VISIBLE, map.findViewById(R.id.showOnMapButton).getVisibility());
        map.findViewById(R.id.showOnMapButton).performClick();
        // No maps app here, so the web map opens; its ll is longitude,latitude of the expo in Moscow
        assertEquals("https://yandex.ru/maps/?ll=37.61,55.75&z=17", shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsListedAndOneOpened() {
        tapMenu(MainMenuItemType.NEWS);
        NewsActivity news = started(mMain, NewsActivity.class);

        RecyclerView list = news.findViewById(R.id.recyclerView);
        // The seeded news of expo 1 is there in Russian and in English; an English user sees the English copy
        assertEquals(1, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Registration is open", ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
        Button more = first.findViewById(R.id.moreImageButton);
        more.performClick();
        // Tapping the more button expands the item, and the button label switches to the collapse
        // string.
        assertEquals(news.getString(R.string.collapse), more.getText().toString());

        // The saved language is read the next time the news screen is opened, so the list is
        // rebuilt in Russian.
        AuxManager.getInstance(mMain).saveDesiredLanguage("ru");
        tapMenu(MainMenuItemType.NEWS);
        list = started(mMain, NewsActivity.class).findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Открыта регистрация", ((TextView) list.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());

        // Only the English news left: a Russian user gets no News item
        DatabaseManager.getInstance(mMain, UserProfile.getInstance().getUserGuid()).getDb().delete("News", "lang = ?", new String[]{"ru"});
        MainMenuFragment menu = (MainMenuFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
        // bindViews rebuilds the menu from the database as it is now. Without it, the menu would
        // still show the list built while Russian news existed.
        menu.bindViews();
        MainMenuItemsAdapter adapter = (MainMenuItemsAdapter) ((RecyclerView) menu.getView().findViewById(R.id.menuRecyclerView)).getAdapter();
        // Every adapter entry is checked. Entries that are not MainMenuItem instances fail the
        // instanceof test and are never treated as the News item.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertFalse(adapter.getItem(i) instanceof MainMenuItem && ((MainMenuItem) adapter.getItem(i)).getMainMenuItemType() == MainMenuItemType.NEWS);
        }
    }

    @Test
    public void organiserMessagesListed() {
        // Two messages stored before they have an id are both kept.
        ChatMsgProvider provider = new ChatMsgProvider(DatabaseManager.getInstance(mMain, UserProfile.getInstance().getUserGuid()).getDb(), "en");
        for (String text : new String[]{"Hall 1", "Hall 2"}) {
            // Both messages are built with the same placeholder id of -1.
            ChatMsg message = new ChatMsg(-1);
            message.setExpoId(1);
            message.setMessage(text);
            provider.insert(message);
        }
        tapMenu(MainMenuItemType.CHATMSG);

        // The organiser messages open in a dialog rather than an activity, so the list is taken
        // from the latest dialog.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.chatMsgListView);
        // Three rows: the seeded message plus the two inserted above.
        assertEquals(3, list.getAdapter().getCount());
        // The seeded message sits at position 2, so the two inserted messages are listed before
        // it.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Добро пожаловать на стенд A12!", ((TextView) row.findViewById(R.id.textViewCenter)).getText().toString());
    }

    @Test
    public void newsPushOpensThatNews() {
        // The bundle mirrors a data-only push: click_action selects the news target, and expo_id
        // and id name the exposition and the news item.
        Bundle data = new Bundle();
        data.putString("title", "News");
        data.putString("body", "<b>Hall 2</b> opens today");
        data.putString("click_action", "OPEN_NEWS");
        data.putString("expo_id", "1");
        data.putString("id", "802");
        // create() runs the service's onCreate before the pushes are delivered, as the system
        // would.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        // A later push keeps the first one's target
        Bundle later = new Bundle(data);
        later.putString("id", "803");
        later.putString("body", "Later");
        service.onMessageReceived(new RemoteMessage(later));

        Application app = RuntimeEnvironment.getApplication();
        // Both pushes go to a single notification channel.
        assertEquals(1, app.getSystemService(NotificationManager.class).getNotificationChannels().size());
        Notification notification = null;
        for (Notification posted : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // The posted text equals the body with its HTML tags removed. If no notification
            // matches, notification stays null and the test fails on the next line.
            if ("Hall 2 opens today".equals(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                notification = posted;
            }
        }
        // The pending intent carries an intent stack. The last intent is the one opened on top
        // when the notification is tapped.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        // 802 is the first push's id, so the later push with id 803 did not overwrite the target.
        assertEquals(802L, open.getLongExtra("news_id", -1));
        // Building MainActivity from that intent must forward to NewsActivity for expo 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(1L, started(main, NewsActivity.class).getIntent().getLongExtra(NewsActivity.EXPOSITION_ID_BUNDLE_KEY, -1));
    }

    @Test
    public void newTokenReachesTheServer() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The token is only stored here; it reaches the server with the next upload.
        service.onNewToken("token-1");

        // MainActivity started its sync before
        AppHarness.runStartedService(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
        // Polls until the ACCOUNTS row of user 1001 carries the new token.
        AppHarness.waitFor(() -> mServer.rows("ACCOUNTS").stream()
                .anyMatch(a -> a.get("user_id").getAsLong() == 1001 && a.has("_token") && a.get("_token").getAsString().equals("token-1")));
    }
}
