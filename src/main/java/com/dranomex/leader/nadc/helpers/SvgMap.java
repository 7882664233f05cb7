/*
 * Builds an HTML page that lays clickable SVG stand outlines over a floor-plan image and marks one
 * exhibitor's stand. The constructor parses each exhibitor's scheme JSON once into mSchemes and
 * tags the chosen exhibitor's entries. getWorkspaceShema turns the entries whose scheme_id equals
 * the plan image's id into SVG anchors, and getHtml wraps that markup with CSS and a script. The
 * image is not embedded in the page: the script loads it through the LeadER bridge as a data URI,
 * the form getImageBase64 returns. Outline widths and marker size depend on
 * AppContract.isInnopromMode, and the script's marker offsets must match the marker size chosen
 * here.
 */
package com.dranomex.leader.nadc.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.providers.Exhibitor;
import com.dranomex.leader.nadc.providers.MobAppImage;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mSchemes is filled only in the constructor, so later changes to the exhibitor list need a new
 * instance; every other method reads the stored state.
 */
public class SvgMap {

  /**
   * Plan image: its id decides which scheme entries and extra islands are drawn, and its local
   * file supplies the background picture.
   */
  private MobAppImage mMobAppImage;
  /**
   * One parsed scheme per exhibitor whose JSON parsed, in exhibitor order, with the keys
   * stroke_width and exhibitorId always added, and color_stroke and selected added for the chosen
   * exhibitor.
   */
  private ArrayList<JSONObject> mSchemes = new ArrayList<>();
  private long mExpositionId;
  /**
   * The chosen exhibitor; getDopIsland compares against it as well, so both outline kinds
   * highlight the same stand.
   */
  private long mExhibitorId;
  private Context mContext;

  public SvgMap(Context context, MobAppImage mobAppImage, ArrayList<Exhibitor> exhibitors, long expositionId, long exhibitorId) {
    mExpositionId = expositionId;
    mExhibitorId = exhibitorId;
    mMobAppImage = mobAppImage;
    mContext = context;


    // Order is kept, which matters because only the first selected segment drawn gets the
    // selectedPath id.
    for (Exhibitor exhibitor : exhibitors) {
      try {
        // getSchemePos must hold JSON object text; if it doesn't, the JSONException skips this
        // exhibitor and it gets no outline at all.
        JSONObject scheme = new JSONObject(exhibitor.getSchemePos());

          // Every exhibitor whose company id matches is tagged, so several entries can be selected
          // at once.
          if(exhibitor.getCompanyId() == exhibitorId){

            scheme.put("color_stroke","#FF00FF");
            // These widths match the ones getDopIsland uses, so a stand's main outline and its
            // extra islands look alike.
            if(AppContract.isInnopromMode()){
              scheme.put("stroke_width", "1");}
              else {
              scheme.put("stroke_width", "10");
            }
            scheme.put("selected", true);
          } else {
            // Width 0 hides the outline of unselected stands; their color_stroke comes unchanged
            // from the feed JSON.
            scheme.put("stroke_width", "0");

          }
        // Stored in the scheme so getWorkspaceShema can write the id into each anchor's linkClick
        // call.
        scheme.put("exhibitorId", exhibitor.getCompanyId());
        mSchemes.add(scheme);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }


  }

  /**
   * Reads the plan file in the desired language as text, trims it, encodes its UTF-8 bytes to
   * Base64 and returns a data URI whose MIME type comes from the file name's extension.
   */
  public String getImageBase64() {
    String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();
    String fileName = mMobAppImage.getImageLocalFile(mContext, desiredLanguage).getName();
    mMobAppImage.getImageSize(mContext, desiredLanguage);
    //Base64 encode
    String image64Data = null;
    try {
      // Base64.DEFAULT wraps the output with line breaks; a data URI used as an img src accepts
      // them.
      image64Data = Base64.encodeToString(mMobAppImage.readFromFile(mContext, desiredLanguage).trim().getBytes("UTF-8"), Base64.DEFAULT);


    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();

    }

    // For a file named plan.png this gives "data:image/png;base64," followed by the encoded bytes.
    return "data:" + getMimeType(fileName) + ";base64,"+image64Data;
  }


  /**
   * Builds the SVG layer: for each scheme, its extra islands, then, if its scheme_id is the plan
   * image's id, an anchor holding the outline path, logo, optional name text and, for the first
   * selected stand, the location marker.
   */
  public String getWorkspaceShema() {
    int cardColor = mContext.getResources().getColor(R.color.colorAccent);
    String hexColor = String.format("#%06X", (0xFFFFFF & cardColor));



   StringBuilder paths = new StringBuilder();
    // Kept outside the loop, so a scheme without stroke_width would reuse the previous one's; the
    // constructor always sets it, so each scheme gets its own.
    String strokeWidth = "0";
    for (JSONObject scheme : mSchemes) {
      try {
        // Each getString or getLong below throws JSONException when its key is missing, and the
        // catch then skips the whole scheme, so the feed must supply all these keys.
        String schemeId = scheme.getString("scheme_id");
        // White fill with fill-opacity 0 keeps the inside invisible while the fill area still
        // takes taps.
        String fill = "#FFFfff";
        String huvFill = scheme.getString("color_fill");
        String huvHoverFill = scheme.getString("color_fill_h");
        String stroke = scheme.getString("color_stroke");
        String huvStroke = scheme.getString("color_stroke_h");
        String logoPo_x =scheme.getString("logo_coord_x");
        String logoPo_y = scheme.getString("logo_coord_y");
        String logo_size = scheme.getString("logo_size");
        String logo = scheme.getString("logo_url");
        String nameText = scheme.getString("name_text");

        String nameFont = scheme.getString("name_font");
        String nameSize = scheme.getString("name_size");
        String text = scheme.getString("text");

        String path = scheme.getString("coord_svg");

        String transform = scheme.getString("name_transf");
        long exhibitorId = scheme.getLong("exhibitorId");

        // Дополнительные островки
        if(scheme.has("dop_island") && !scheme.isNull("dop_island")){
          // An island may be one object or an array. Islands are emitted before the scheme_id
          // check, because getDopIsland filters by its own scheme_id; a stand on another image can
          // still have islands on this one.
          Object iIsl =  scheme.get("dop_island");
          if (iIsl instanceof JSONObject) {
            paths.append(getDopIsland((JSONObject)iIsl,exhibitorId));
          } else if (iIsl instanceof JSONArray){
            JSONArray islJsonArray = (JSONArray)iIsl;
            for (int i=0; i<islJsonArray.length();i++){
              paths.append(getDopIsland(islJsonArray.getJSONObject(i), exhibitorId));
            }
          }

        }
        // Флаг, указывающий на стенд, для которого запущена карта, следует установить для первого попавшегося
        //сегмента с текущим scheme_id.
        boolean needFindSelected = false;

        //only current bitmap
        if (schemeId.equalsIgnoreCase(String.valueOf(mMobAppImage.getId()))) {

          // The constructor always puts stroke_width, so this branch runs for every scheme.
          if(scheme.has("stroke_width")) {
            strokeWidth = scheme.getString("stroke_width");
          }

          // The anchor passes itself and the exhibitor id to the page's linkClick, which reads
          // data-description from the first path inside the anchor.
          paths.append("<a onclick=\"linkClick(this," + exhibitorId + ")\">\n" +
            "<path class=\"path0\"");
          // The id goes to the first selected segment only: if any earlier output, islands
          // included, already holds selectedPath, this is false. With two entries for the chosen
          // company, only the first one drawn gets the id and the marker.
          needFindSelected = scheme.has("selected") && scheme.getBoolean("selected") && !(paths.indexOf("selectedPath") >= 0);
          // data-description holds HTML for the pop-up: the logo URL is encoded once for the inner
          // img src, text is inserted raw, and the whole snippet is encoded again for the
          // attribute, so dataset.description yields ready HTML.
          paths.append(
            (needFindSelected ? " id=\"selectedPath\" " : "") +
            "d=\"" + TextUtils.htmlEncode(path) + "\"" + " fill=\"" + fill + "\" fill-opacity=\"0\"" +
            " stroke-alignment=\"outside\"" +
            " stroke=\"" + TextUtils.htmlEncode(stroke) + "\"" +
            " stroke-width=\"" + TextUtils.htmlEncode(strokeWidth) + "\"" +
            " data-description=\"" +
            TextUtils.htmlEncode("<img src='" + TextUtils.htmlEncode(logo) + "'>" +
            "<p>" + text + "</p>") + "\"" +
              ">" +
            "</path>\n" +
            "<image xlink:href=\"" + TextUtils.htmlEncode(logo) + "\" x=\"" + TextUtils.htmlEncode(logoPo_x) + "\" y=\"" + TextUtils.htmlEncode(logoPo_y) + "\" width=\"" + TextUtils.htmlEncode(logo_size) + "\"></image>\n"

            );
          // transform holds the two translation numbers of the matrix: "120 45" gives matrix(1 0 0
          // 1 120 45), moving the name text to x 120, y 45 unscaled.
          if(!TextUtils.isEmpty(transform)){
            paths.append("<text " + "transform=\"matrix(1 0 0 1 " + TextUtils.htmlEncode(transform) + ")\"" +
              " font-family=\"\"" +
              " font-size=\"" + TextUtils.htmlEncode(nameSize) + "\"" +
              ">" +
              TextUtils.htmlEncode(nameText) +
              "</text>");

          }
          if (needFindSelected){
            // The marker reuses the location_scheme symbol; the -32 placeholders are replaced by
            // calcViewBox in the script, which puts it at the selected path's first point.
            paths.append("<g class=\"location-scheme\">\n" +
              "                                                <use xlink:href=\"#location_scheme\" id=\"selectedMapMarker\" x=\"-32\" y=\"-32\"></use>\n" +
              "                                            </g>");
            needFindSelected = false;
          }
          paths.append("</a>");

        }
      } catch (JSONException e) {
        // A bad scheme is logged and the loop goes on with the next one.
        e.printStackTrace();
      }
    }


    // Both branches differ only in the marker's drawn size: 8 here and 32 below. The script's
    // offsets in getHtml (4,8 and 16,32) assume these sizes.
    if(AppContract.isInnopromMode()) {
    return "<div class=\"workspace-shema\">\n" +
            "                <svg class=\"workspace-svg\" >\n" +
            "<symbol id=\"location_scheme\">\n" +
            "<svg id=\"f79505cb-c36b-44d0-ab9d-28dbf22bd09d\" data-name=\"bb3e0bad-2cee-4d32-bc5c-84775ec74325\" xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 32 32\" width=\"8\" height=\"8\"><defs><style>.e73a6d88-a9f4-4962-93ad-fd93e0f68afd{fill:none;}.f8b58bd8-7755-4692-8f02-8141e4db6f50{fill:#fff;}.e9935d34-b69c-49a2-b37d-5c1e5030ab85{fill:#f0f;stroke:#333;stroke-miterlimit:10;stroke-width:1.39px;}</style></defs><title>map-marker-ttt-04-01</title><circle class=\"e73a6d88-a9f4-4962-93ad-fd93e0f68afd\" cx=\"16.2\" cy=\"1.2\" r=\"4\"/><circle class=\"f8b58bd8-7755-4692-8f02-8141e4db6f50\" cx=\"16.19\" cy=\"11.31\" r=\"4.43\"/><path class=\"e9935d34-b69c-49a2-b37d-5c1e5030ab85\" d=\"M16.2,1.93a9.71,9.71,0,0,0-9.71,9.71h0c0,7.29,9.71,18,9.71,18s9.71-10.75,9.71-18A9.71,9.71,0,0,0,16.2,1.93Zm0,13.18a3.47,3.47,0,1,1,3.47-3.47h0A3.47,3.47,0,0,1,16.2,15.11Z\"/></svg>" +
            "                            </symbol>" +
            paths.toString() +
            "                </svg>\n" +
            "                <img class=\"img-before-workspace\" id=\"bgImage\" alt=\"\" style=\"min-width: 100%\"'>\n" +
            "            </div>\n";
    }else{
      // The bgImage tag starts without a src; the script sets it later, and the SVG layer's size
      // is taken from that image.
      return "<div class=\"workspace-shema\">\n" +
        "                <svg class=\"workspace-svg\" >\n" +
        "<symbol id=\"location_scheme\">\n" +
        "<svg id=\"f79505cb-c36b-44d0-ab9d-28dbf22bd09d\" data-name=\"bb3e0bad-2cee-4d32-bc5c-84775ec74325\" xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 32 32\" width=\"32\" height=\"32\"><defs><style>.e73a6d88-a9f4-4962-93ad-fd93e0f68afd{fill:none;}.f8b58bd8-7755-4692-8f02-8141e4db6f50{fill:#fff;}.e9935d34-b69c-49a2-b37d-5c1e5030ab85{fill:#f0f;stroke:#333;stroke-miterlimit:10;stroke-width:1.39px;}</style></defs><title>map-marker-ttt-04-01</title><circle class=\"e73a6d88-a9f4-4962-93ad-fd93e0f68afd\" cx=\"16.2\" cy=\"1.2\" r=\"4\"/><circle class=\"f8b58bd8-7755-4692-8f02-8141e4db6f50\" cx=\"16.19\" cy=\"11.31\" r=\"4.43\"/><path class=\"e9935d34-b69c-49a2-b37d-5c1e5030ab85\" d=\"M16.2,1.93a9.71,9.71,0,0,0-9.71,9.71h0c0,7.29,9.71,18,9.71,18s9.71-10.75,9.71-18A9.71,9.71,0,0,0,16.2,1.93Zm0,13.18a3.47,3.47,0,1,1,3.47-3.47h0A3.47,3.47,0,0,1,16.2,15.11Z\"/></svg>" +
        "                            </symbol>" +
        paths.toString() +
        "                </svg>\n" +
        "                <img class=\"img-before-workspace\" id=\"bgImage\" alt=\"\" style=\"min-width: 100%\"'>\n" +
        "            </div>\n";
    }
  }


  /**
   * Returns an outline-only anchor for one extra island when its scheme_id matches the plan image,
   * or null otherwise.
   */
  private String getDopIsland(JSONObject dopIsland, long exhibitorId){
    String path = null;
    try {
      // Island scheme_id is read as an int and compared with the image id; a missing key throws
      // and ends in the catch below.
      if (dopIsland.getInt("scheme_id") == mMobAppImage.getId()) {

         String path_id = "";

        String strokeWidth = "0";
        // Only the chosen exhibitor's islands get a visible outline, 1 or 10 wide like the main
        // segments.
        if (exhibitorId == mExhibitorId) {
          if(AppContract.isInnopromMode())
            strokeWidth = "1";
          else strokeWidth = "10";
          // An island with choose equal to 1 takes the selectedPath id, which then keeps the main
          // segment from taking it.
          if (dopIsland.has("choose") && dopIsland.getInt("choose") == 1) {
            path_id = " id=\"selectedPath\" ";
          }
        }

        // The island anchor carries only the path and its outline; it has no logo, name text,
        // marker or data-description.
        path =
          "<a onclick=\"linkClick(this," + exhibitorId + ")\">\n" +
            "<path class=\"path0\"" + path_id +
            "d=\"" + TextUtils.htmlEncode(dopIsland.getString("coord_svg")) + "\"" + " fill=\"#FFFfff\" fill-opacity=\"0\" "
            + " stroke=\"#FF00FF\" stroke-width=\"" + strokeWidth + "\"></path>\n"
              +"</a>";

      }
    } catch (Exception e) {
      // Any failure is logged, and path is still null here because it is assigned only after the
      // whole string is built.
      e.printStackTrace();
    }
    return path;
  }


  /**
   * Maps a file name's extension to a MIME type through MimeTypeMap, for example "plan.png" to
   * "image/png"; returns null when the extension is unknown.
   */
  public static String getMimeType(String fileName) {
    String type = null;
    String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
    if (extension != null) {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      type = mime.getMimeTypeFromExtension(extension);
    }
    return type;
  }



  /**
   * Builds the full page with getWorkspaceShema inlined, so each call rebuilds the SVG. The
   * script's linkClick sends the description and exhibitor id to the LeadER bridge, or to the iOS
   * message handler. calcViewBox sets the SVG viewBox to the image's natural size and its width to
   * the shown size, and places the marker at the selected path's first M point: for "m 271,687
   * ..." that gives x 255 and y 655 with the 32 marker. loaded runs once the image is ready,
   * scrolls to the selected path and calls LeadER.done either way.
   */
  public String getHtml() {
    return "<!DOCTYPE html>\n" +
            "<html lang=\"en\">\n" +
            "<head>\n" +
            "    <meta charset=\"UTF-8\">\n" +
            "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
            "    <title>Document</title>\n" +
            "</head>\n" +
            "<style>\n" +
            "    .container {\n" +
            "    display: block;\n" +
            "    margin: auto;\n" +
            "}\n" +
            "#block-shema {\n" +
            "}\n" +
            ".workspace-shema {\n" +
            "    position: relative;\n" +
            "}\n" +
            "img {\n" +
            "}\n" +
            ".workspace-svg {\n" +
            "   z-index: 9999;\n" +
            "    position: absolute;\n" +
            "}\n" +
            ".workspace-svg a:hover {\n" +
            "    cursor: pointer;\n" +
            "}\n" +
            ".start-point {\n" +
            "    position: absolute;\n" +
            "    width: 10px;\n" +
            "    height: 10px;\n" +
            "    background-color: aqua;\n" +
            "}\n" +
            "\n" +
            "/* Всплывающее окно */\n" +
            ".close-svg-link {\n" +
            "    display: block;\n" +
            "    float: right;\n" +
            "}\n" +
            ".close-svg-link:hover i {\n" +
            "    color: red;\n" +
            "    cursor: pointer;\n" +
            "}\n" +
            ".modal-svg {\n" +
            "    display: block;\n" +
            "    position: fixed;\n" +
            "    width: 100%;\n" +
            "    height: 100%;\n" +
            "    top: 0;\n" +
            "    left: 0;\n" +
            "    display: none;\n" +
            "    z-index: 2000;\n" +
            "}\n" +
            ".text-svg-link {\n" +
            "    display: block;\n" +
            "    margin: auto;\n" +
            "    padding: 20px;\n" +
            "    box-sizing: border-box;\n" +
            "    max-width: 920px;\n" +
            "    height: 600px;\n" +
            "    background-color: #fff;\n" +
            "    overflow-y: scroll;\n" +
            "    position: relative;\n" +
            "}\n" +
            ".text-svg-link div {\n" +
            "    padding: 25px;\n" +
            "}\n" +
            ".modal-svg-back {\n" +
            "    display: block;\n" +
            "    position: absolute;\n" +
            "    left: 0;\n" +
            "    top: 0;\n" +
            "    width: 100%;\n" +
            "    height: 100%;\n" +
            "    background-color: rgba(0,0,0,.5);\n" +
            "    z-index: -1;\n" +
            "}\n" +
            "\n" +
            "</style>\n" +
            "<!-- JSON для компании\n" +
            "    coord_svg - координаты ссылки\n" +
            "    color_fill - цвет ссылки (background)\n" +
            "    color_fill_h - цвет ссылки при наведении (background)\n" +
            "    color_stroke - цвет обводки ссылки\n" +
            "    color_stroke_h - цвет обводки ссылки при наведении\n" +
            "    logo_url - ссылка на логотип\n" +
            "    logo_coord_x - координаты логотипа X\n" +
            "    logo_coord_y - координаты логотипа Y\n" +
            "    logo_size - размер логотипа (ширина)\n" +
            "    text - текст во всплывающем окне\n" +
            " -->\n" +
            " <!-- JSON по умолчанию (используется если не заданы поля в JSON для компании) \n" +
            "    def_color_fill - цвет ссылки (background)\n" +
            "    def_color_fill_h - цвет ссылки при наведении (background)\n" +
            "    def_color_stroke - цвет обводки ссылки\n" +
            "    def_color_stroke_h - цвет обводки ссылки при наведении\n" +
            "-->\n" +
            "<body>\n" +
            "<div class=\"container\">\n" +
            "    <div class=\"interacivediagram\">\n" +
            "        <div id=\"block-shema\">\n" +
            getWorkspaceShema() +
            "        </div>\n" +
            "    </div>\n" +
            "</div>\n" +
            "</body>\n" +
            "<!--\n" +
            "src=\"https://use.fontawesome.com/e134d77eb0.js\"\n" +
            "-->\n" +
            "<script type=\"text/javascript\">\n" +
            "var workspace_shema = document.querySelector('.workspace-shema');\n" +
            "var workspace_svg = document.querySelector('.workspace-svg');\n" +
            "var img_before_workspace = document.querySelector('.img-before-workspace');\n" +
            "let selected = document.getElementById(\"selectedPath\");\n" +
            "let selectedMapMarker = document.getElementById(\"selectedMapMarker\");\n" +
            "\n\n" +
            "const shema_defolt = {\n" +
            "  back: \"#000\",\n" +
            "}\n" +
            "\n" +
            "const card_svg = {\n" +
            "  coordinates_svg: \"m 271,687 l 276,0 l -2,184 l -276,0 z\",\n" +
            "}\n" +
            "\n" +
            "const linkClick = (eb, exhibitorId) => {\n" +
            "\n" +
            "    const description = eb.querySelector('path').dataset.description;\n" +
            "\n" +
            "    if (typeof LeadER !== \"undefined\"){\n" +
            "    // Для Android\n" +
            "        LeadER.linkClick(description, exhibitorId);\n" +
            "        return;\n" +
            "    } else if (typeof webkit !== \"undefined\" && typeof webkit.messageHandlers !== \"undefined\"){\n" +
            "        // Для iOS\n" +
            "        webkit.messageHandlers.callbackHandler.postMessage(description);\n" +
            "                return;\n" +
            "    }\n" +
            "\n" +
            "}\n" +
            "\n" +
            "function setImageBase64(data){\n" +
            "document.getElementById('bgImage').src = data;\n" +
            "calcViewBox();\n" +
            "}\n" +
            "function getViewport() {\n" +
            "\n" +
            " var viewPortWidth;\n" +
            " var viewPortHeight;\n" +
            "\n" +
            " // the more standards compliant browsers (mozilla/netscape/opera/IE7) use window.innerWidth and window.innerHeight\n" +
            " if (typeof window.innerWidth != 'undefined') {\n" +
            "   viewPortWidth = window.innerWidth,\n" +
            "   viewPortHeight = window.innerHeight\n" +
            " }\n" +
            "\n" +
            "// IE6 in standards compliant mode (i.e. with a valid doctype as the first line in the document)\n" +
            " else if (typeof document.documentElement != 'undefined'\n" +
            " && typeof document.documentElement.clientWidth !=\n" +
            " 'undefined' && document.documentElement.clientWidth != 0) {\n" +
            "    viewPortWidth = document.documentElement.clientWidth,\n" +
            "    viewPortHeight = document.documentElement.clientHeight\n" +
            " }\n" +
            "\n" +
            " // older versions of IE\n" +
            " else {\n" +
            "   viewPortWidth = document.getElementsByTagName('body')[0].clientWidth,\n" +
            "   viewPortHeight = document.getElementsByTagName('body')[0].clientHeight\n" +
            " }\n" +
            " return [viewPortWidth, viewPortHeight];\n" +
            "}\n" +
            "function getOffset(el) {\n" +
            "  const rect = el.getBoundingClientRect();\n" +
            "  return {\n" +
            "    left: rect.left + window.scrollX,\n" +
            "    top: rect.top + window.scrollY\n" +
            "  };\n" +
            "}\n" +
            "\n" +
            "function getMCoordinates(d){\n" +
            "  \n" +
            "  let dArray = d\n" +
            "  // remove new lines and tabs\n" +
            "  .replace(/[\\n\\r\\t]/g, \"\")\n" +
            "  // replace comma with space\n" +
            "  .replace(/,/g, \" \")\n" +
            "  // add space before minus sign\n" +
            "  .replace(/-/g, \" -\")\n" +
            "  // decompose multiple decimal delimiters like 0.5.5 => 0.5 0.5\n" +
            "  .replace(/(\\.)(\\d+)(\\.)(\\d+)/g, \"$1$2 $3$4\")\n" +
            "  // split multiple zero valuues like 0 05 => 0 0 5\n" +
            "  .replace(/( )(0)(\\d+)/g, \"$1 $2 $3\")\n" +
            "  // add space between command letter and values\n" +
            "  .replace(/([mlcsqtahvz])/gi, \"|$1 \")\n" +
            "  .trim()\n" +
            "  .split(\" \")\n" +
            "  .filter(Boolean);\n" +
            "  \n" +
            "  let M = {x: +dArray[1], y: +dArray[2]}\n" +
            "  return M;\n" +
            "  \n" +
            "}" +
            "" +
            "function calcViewBox(){\n" +
            "  workspace_svg.setAttribute(\"viewBox\", '0 0 ' + img_before_workspace.naturalWidth + ' ' + img_before_workspace.naturalHeight);\n" +
            "  workspace_svg.setAttribute(\"width\", img_before_workspace.width);\n" +
            "  workspace_svg.setAttribute(\"height\", img_before_workspace.height);\n" +
            " if (selected && selectedMapMarker){ \n" +
            "const bBox = selected.getBBox();\n" +
            "let m = getMCoordinates(selected.getAttribute('d')); //first M command\n" +
            "var w = bBox.width;\n" +
            "var h = bBox.height;\n" +
            (AppContract.isInnopromMode() ?
            "selectedMapMarker.setAttribute('x', m.x - 4);\n" +
            "selectedMapMarker.setAttribute('y', m.y - 8);\n"
            :
            "selectedMapMarker.setAttribute('x', m.x - 16);\n" +
            "selectedMapMarker.setAttribute('y', m.y - 32);\n"
            )+

            "\n" +
            "}}\n\n" +
            "" +
            " if (typeof LeadER !== \"undefined\"){\n" +
            "        setImageBase64(LeadER.getImageBase64Data());\n" +
            "    }\n" +
            "\n" +
            "function loaded(){\n" +
            "\n" +
            "\n" +
            "calcViewBox();\n" +
            "window.onresize = function(event){\n" +
            "    calcViewBox();\n" +
            "}\n" +
            "if (selected) {\n" +
            "const bBox = selected.getBBox();\n" +
            "var w = bBox.width;\n" +
            "var h = bBox.height;\n" +
            "\n" +
            "\n" +
            "window.setTimeout(function(){\n" +
            "window.scroll({\n" +
            "  top: getOffset(selected).top - getViewport()[1]/2 + h/2,\n" +
            "left: getOffset(selected).left - getViewport()[0]/2 + w/2,\n" +
            "  behavior: 'smooth'\n" +
            "})});\n" +
            "\n" +
            "\n" +
            " if (typeof LeadER !== \"undefined\"){\n" +
            "        LeadER.done();\n" +
            "       LeadER.scrollTo(getOffset(selected).top, getOffset(selected).left, h, w);\n" +
            "    }\n" +
            "} else {\n" +
            " if (typeof LeadER !== \"undefined\"){\n" +
            "        LeadER.done();\n" +
            "    }\n" +
            "}\n" +
            "}\n" +
            "\n" +
            "document.addEventListener(\"DOMContentLoaded\", function(event) { \n" +
            "\n" +
            "var img = document.getElementById('bgImage')\n" +
            "\n" +
            "\n" +
            "if (img.complete) {\n" +
            "  loaded();\n" +
            "} else {\n" +
            "  img.addEventListener('load', loaded);\n" +
            "\n" +
            "}\n" +
            "});\n" +
            "</script>\n" +
            "</html>";
  }
}
