/*
 * Builds a self-contained HTML page that shows an exposition floor plan: a per-exposition
 * background image with an SVG layer of clickable exhibitor stands drawn on top of it. The
 * constructor parses every exhibitor's JSON scheme once and recolours the selected exhibitor.
 * getWorkspaceShema turns the stored schemes into SVG markup, and getHtml wraps that markup with
 * styles and scripts. Clicking a stand sends its description to a native bridge when the page has
 * one, and otherwise opens an in-page modal. The parsed list and the exposition id are fixed at
 * construction, so each call to getHtml rebuilds the same page.
 */
package com.dranomex.leader.nadc.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Exhibitor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no reference to the Context after construction, only the accent colour already copied into
 * the highlighted scheme.
 */
public class SvgMap2 {

    /**
     * One parsed scheme per exhibitor whose JSON was valid, in the order of the input list. SVG
     * paints in document order, so a stand that comes later in the list is drawn over any earlier
     * stand it overlaps.
     */
    private ArrayList<JSONObject> mSchemes;

    /**
     * Used only as the file name of the background image, so the id must match an image that
     * exists on the server for the map to have a backdrop.
     */
    private long mExpositionId;

    /**
     * The highlight is chosen by comparing each exhibitor's getCompanyId with exhibitorId. If
     * nothing matches, no stand is highlighted. If several exhibitors share that id, all of them
     * are highlighted.
     */
    public SvgMap2(Context context, ArrayList<Exhibitor> list, long expositionId, long exhibitorId){

        mSchemes = new ArrayList<>();

        mExpositionId = expositionId;

        // An empty list leaves mSchemes empty, and the page then shows the background image with
        // an empty SVG layer.
        for(Exhibitor exhibitor : list){
            try {
                // getSchemePos must hold a JSON object as text. Anything else throws
                // JSONException, which drops only this exhibitor.
                JSONObject jsonScheme = new JSONObject(exhibitor.getSchemePos());

                // Worked example: if getColor returns the ARGB int 0xFF3F51B5, the mask leaves
                // 0x3F51B5 and the format call produces "#3F51B5". That value replaces whatever
                // fill the scheme had.
                if(exhibitor.getCompanyId() == exhibitorId){
                    // Highlight the selected exhibitor with the accent colour (RGB only, alpha dropped)
                    jsonScheme.put("color_fill", String.format("#%06X", (0xFFFFFF & context.getResources().getColor(R.color.colorAccent))));
                    // Overwrites any stroke_width the scheme already carried. Like color_fill, the
                    // change affects only this in-memory copy.
                    jsonScheme.put("stroke_width", "4");
                }

                // A scheme is added only after it parsed and any highlight was applied, so
                // mSchemes never holds a half-built entry.
                mSchemes.add(jsonScheme);
            } catch (JSONException ex) {
                // The exception is logged and the loop goes on, so one malformed scheme never
                // blocks the rest of the map.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Produces the map fragment: a wrapper div holding the SVG overlay followed by the background
     * image. The page's script later sizes the overlay from this image, so the two elements and
     * their class names must stay together.
     */
    public String getWorkspaceShema(){
        String shema;

            // Collects one <a> group per usable scheme and is spliced into the SVG element
            // afterwards.
            StringBuilder jsonOnashka = new StringBuilder();

            // Each scheme is handled in its own try block, so a missing key skips only that stand.
            for (JSONObject scheme : mSchemes) {

                // Every read comes before the first append. A JSONException from any getString
                // therefore leaves nothing for this scheme in the builder and never leaves an
                // unclosed <a>. Keep new reads above the appends.
                try {
                    // Unused keys are still read so that incomplete schemes are skipped
                    String color_fill = scheme.getString("color_fill");
                    scheme.getString("color_fill_h");
                    // Stroke colour comes straight from the scheme. The selected exhibitor's
                    // highlight changes only its fill.
                    String color_stroke = scheme.getString("color_stroke");
                    scheme.getString("color_stroke_h");
                    // Together with logo_size these place an SVG image element in the same
                    // coordinate space as the stand's path, which is the background image's
                    // natural pixel size set as the viewBox by the page script.
                    String logo_coord_x = scheme.getString("logo_coord_x");
                    String logo_coord_y = scheme.getString("logo_coord_y");
                    String logo_size = scheme.getString("logo_size");
                    // Used twice: as the image shown on the map, and inside the description popup.
                    String logo_url = scheme.getString("logo_url");
                    // Drawn only when name_transf is non-empty. It is escaped, so it always
                    // appears as literal text.
                    String name_text = scheme.getString("name_text");
                    scheme.getString("name_font");
                    // Becomes the font-size attribute of the name label unchanged, so whatever
                    // unit convention the scheme uses applies.
                    String name_size = scheme.getString("name_size");
                    // Placed inside the description's <p> without escaping. Any markup it contains
                    // is kept and ends up rendered by the popup or passed to the native bridge as
                    // markup.
                    String text = scheme.getString("text");
                    // SVG path data for the stand outline, in the background image's pixel
                    // coordinates, e.g. "m 10,10 l 100,0 l 0,50 l -100,0 z" for a 100 by 50
                    // rectangle.
                    String coord_svg = scheme.getString("coord_svg");
                    // Expected to hold the two translation numbers of an SVG matrix. For "120 340"
                    // the label gets transform matrix(1 0 0 1 120 340), which moves it to x=120,
                    // y=340 with no scaling or rotation.
                    String name_transf = scheme.getString("name_transf");

                    // The popup content is itself HTML. The logo URL is escaped here for the src
                    // attribute, and the whole string is escaped again when it goes into
                    // data-description. The browser undoes that outer escaping, so
                    // dataset.description returns this markup as built here.
                    String description = "<img src='" + TextUtils.htmlEncode(logo_url) + "'><p>" + text + "</p>";

                    // The onclick calls the page's linkClick with the <a> element, and linkClick
                    // reads data-description from the first path inside it. The path must
                    // therefore stay the first path child of each <a>.
                    jsonOnashka.append(
                            "<a onclick=\"linkClick(this)\">\n" +
                            "                        <path class=\"path0\" d=\"" + TextUtils.htmlEncode(coord_svg) + "\"" +
                            " fill=\"" + TextUtils.htmlEncode(color_fill) + "\"" +
                            " stroke=\"" + TextUtils.htmlEncode(color_stroke) + "\"" +
                            " stroke-width=\"" + "2" + "\"" +
                            " data-description=\"" + TextUtils.htmlEncode(description) + "\"></path>\n" +
                            "                        <image xlink:href=\"" + TextUtils.htmlEncode(logo_url) + "\" x=\"" + TextUtils.htmlEncode(logo_coord_x) + "\" y=\"" + TextUtils.htmlEncode(logo_coord_y) +"\" width=\""+  TextUtils.htmlEncode(logo_size)+"\"></image>\n"
                    );

                    // Schemes with an empty transform get no name label, only the outline and the
                    // logo.
                    if(!TextUtils.isEmpty(name_transf)) {
                        // The empty font-family leaves the font to the WebView's default.
                        jsonOnashka.append(
                                "<text transform=\"matrix(1 0 0 1 " + TextUtils.htmlEncode(name_transf) + ")\" font-family=\"\" font-size=\"" + TextUtils.htmlEncode(name_size) + "\">" + TextUtils.htmlEncode(name_text) + "</text>");
                    }

                    // Closes the group opened at the start of this scheme. It is reached only when
                    // all reads succeeded, so the open and close tags always pair up.
                    jsonOnashka.append("</a>");

                } catch (JSONException ex) {
                // The failing scheme is logged and omitted. The other stands are still drawn.
                ex.printStackTrace();
                }
            }

        // The SVG comes before the image in the markup but is absolutely positioned by the page
        // styles, so it lies over the image. The image URL ends with the exposition id, e.g. id 42
        // gives an image named 42.jpg.
        shema = "<div class=\"workspace-shema\">\n" +
                "                <svg class=\"workspace-svg\" >\n" + jsonOnashka.toString() +
                "                </svg>\n" +
                "                <img class=\"img-before-workspace\" src=\"https://maps.vendor.example/images/interactivediagram/"+ mExpositionId +".jpg\" alt=\"\">\n" +
                "            </div>\n";
        return shema;
    }

    /**
     * Returns a whole HTML document meant to be loaded as a string, for example into a WebView. It
     * calls getWorkspaceShema on every call, so the stand markup is rebuilt each time from the
     * schemes parsed in the constructor.
     */
    public String getHtml(){

        // The first script runs after the body, so the map elements it looks up already exist.
        // Once the background image loads, it sets the SVG viewBox to the image's natural width
        // and height, which lets path coordinates written in image pixels scale with the image.
        // linkClick passes the description to a global LeadER object when one is defined, then to
        // a webkit callbackHandler when available, and otherwise fills and shows the modal, which
        // CloseLink hides. The second script is the Font Awesome loader for the close icon. Its
        // accessibility, async-loading and reporting options are off, so the stylesheet is
        // appended directly.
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
                "    max-width: 1140px;\n" +
                "    display: block;\n" +
                "    margin: auto;\n" +
                "}\n" +
                "#block-shema {\n" +
                "    width: 100%;\n" +
                "}\n" +
                ".workspace-shema {\n" +
                "    width: 100%;\n" +
                "    position: relative;\n" +
                "}\n" +
                "img {\n" +
                "    width: 100%;\n" +
                "}\n" +
                ".workspace-svg {\n" +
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
                "        <div id=\"block-shema\">\n" + getWorkspaceShema() +
                "        </div>\n" +
                "        <div class=\"modal-svg\">\n" +
                "            <div class=\"text-svg-link\">\n" +
                "                <a class=\"close-svg-link\" onclick=\"CloseLink()\"><i class=\"fa fa-times\" aria-hidden=\"true\"></i></a>\n" +
                "                <div></div>\n" +
                "            </div>\n" +
                "            <div class=\"modal-svg-back\"></div>\n" +
                "        </div>\n" +
                "    </div>\n" +
                "</div>\n" +
                "</body>\n" +
                "<!--\n" +
                "src=\"https://use.fontawesome.com/FA_EMBED_CODE.js\"\n" +
                "-->\n" +
                "<script type=\"text/javascript\">\n" +
                "    var workspace_shema = document.querySelector('.workspace-shema');\n" +
                "var workspace_svg = document.querySelector('.workspace-svg');\n" +
                "var img_before_workspace = document.querySelector('.img-before-workspace');\n" +
                "\n" +
                "\n" +
                "var attitude_x = img_before_workspace.width / img_before_workspace.naturalWidth;\n" +
                "var attitude_y = img_before_workspace.height / img_before_workspace.naturalHeight;\n" +
                "workspace_svg.setAttribute(\"viewBox\", '0 0 ' + img_before_workspace.naturalWidth + ' ' + img_before_workspace.naturalHeight);\n" +
                "\n" +
                "window.onresize = function(){\n" +
                "  attitude_x = img_before_workspace.width / img_before_workspace.naturalWidth;\n" +
                "  attitude_y = img_before_workspace.height / img_before_workspace.naturalHeight;\n" +
                "  workspace_svg.setAttribute(\"viewBox\", '0 0 ' + img_before_workspace.naturalWidth + ' ' + img_before_workspace.naturalHeight);\n" +
                "}\n" +
                "img_before_workspace.addEventListener('load', window.onresize);\n" +
                "\n" +
                "\n" +
                "const shema_defolt = {\n" +
                "  back: \"#000\",\n" +
                "}\n" +
                "\n" +
                "const card_svg = {\n" +
                "  coordinates_svg: \"m 271,687 l 276,0 l -2,184 l -276,0 z\",\n" +
                "\n" +
                "\n" +
                "}\n" +
                "\n" +
                "\n" +
                "// Функции для выводи информации на карточках\n" +
                "\n" +
                "var card_info = document.querySelector('.text-svg-link').querySelector('div');\n" +
                "var modal_svg_back = document.querySelector('.modal-svg-back');\n" +
                "var modal_svg = document.querySelector('.modal-svg');\n" +
                "const linkClick = (eb) => {\n" +
                "\n" +
                "    const description = eb.querySelector('path').dataset.description;\n" +
                "\n" +
                "    if (typeof LeadER !== \"undefined\"){\n" +
                "    // Для Android\n" +
                "        LeadER.linkClick(description);\n" +
                "        return;\n" +
                "    } else if (typeof webkit !== \"undefined\" && typeof webkit.messageHandlers !== \"undefined\"){\n" +
                "        // Для iOS\n" +
                "        webkit.messageHandlers.callbackHandler.postMessage(description);\n" +
                "                return;\n" +
                "    }\n" +
                "\n" +
                "    card_info.innerHTML = eb.querySelector('path').dataset.description;\n" +
                "    modal_svg.style.display=\"flex\";\n" +
                "}\n" +
                "\n" +
                "const CloseLink = () => {\n" +
                "  modal_svg.style.display=\"none\";\n" +
                "}\n" +
                "\n" +
                "\n" +
                "\n" +
                "</script>\n" +
                "<script type=\"text/javascript\">\n" +
                "    window.FontAwesomeCdnConfig = {\n" +
                "  autoA11y: {\n" +
                "    enabled: false\n" +
                "  },\n" +
                "  asyncLoading: {\n" +
                "    enabled: false\n" +
                "  },\n" +
                "  reporting: {\n" +
                "    enabled: false\n" +
                "  },\n" +
                "  useUrl: \"use.fontawesome.com\",\n" +
                "  faCdnUrl: \"https://cdn.fontawesome.com:443\",\n" +
                "  code: \"FA_EMBED_CODE\"\n" +
                "};\n" +
                "!function(){function a(a){var b,c=[],d=document,e=d.documentElement.doScroll,f=\"DOMContentLoaded\",g=(e?/^loaded|^c/:/^loaded|^i|^c/).test(d.readyState);g||d.addEventListener(f,b=function(){for(d.removeEventListener(f,b),g=1;b=c.shift();)b()}),g?setTimeout(a,0):c.push(a)}function b(a,b){var c=!1;return a.split(\",\").forEach(function(a){var d=new RegExp(a.trim().replace(\".\",\"\\\\.\").replace(\"*\",\"(.*)\"));b.match(d)&&(c=!0)}),c}function c(a){\"undefined\"!=typeof MutationObserver&&new MutationObserver(a).observe(document,{childList:!0,subtree:!0})}function d(a){var b,c,d,e;a=a||\"fa\",b=document.querySelectorAll(\".\"+a),Array.prototype.forEach.call(b,function(a){c=a.getAttribute(\"title\"),a.setAttribute(\"aria-hidden\",\"true\"),d=a.nextElementSibling?!a.nextElementSibling.classList.contains(\"sr-only\"):!0,c&&d&&(e=document.createElement(\"span\"),e.innerHTML=c,e.classList.add(\"sr-only\"),a.parentNode.insertBefore(e,a.nextSibling))})}!function(){\"use strict\";function a(a){l.push(a),1==l.length&&k()}function b(){for(;l.length;)l[0](),l.shift()}function c(a){this.a=m,this.b=void 0,this.f=[];var b=this;try{a(function(a){f(b,a)},function(a){g(b,a)})}catch(c){g(b,c)}}function d(a){return new c(function(b,c){c(a)})}function e(a){return new c(function(b){b(a)})}function f(a,b){if(a.a==m){if(b==a)throw new TypeError;var c=!1;try{var d=b&&b.then;if(null!=b&&\"object\"==typeof b&&\"function\"==typeof d)return void d.call(b,function(b){c||f(a,b),c=!0},function(b){c||g(a,b),c=!0})}catch(e){return void(c||g(a,e))}a.a=0,a.b=b,h(a)}}function g(a,b){if(a.a==m){if(b==a)throw new TypeError;a.a=1,a.b=b,h(a)}}function h(b){a(function(){if(b.a!=m)for(;b.f.length;){var a=b.f.shift(),c=a[0],d=a[1],e=a[2],a=a[3];try{0==b.a?e(\"function\"==typeof c?c.call(void 0,b.b):b.b):1==b.a&&(\"function\"==typeof d?e(d.call(void 0,b.b)):a(b.b))}catch(f){a(f)}}})}function i(a){return new c(function(b,c){function d(c){return function(d){g[c]=d,f+=1,f==a.length&&b(g)}}var f=0,g=[];0==a.length&&b(g);for(var h=0;h<a.length;h+=1)e(a[h]).c(d(h),c)})}function j(a){return new c(function(b,c){for(var d=0;d<a.length;d+=1)e(a[d]).c(b,c)})}var k,l=[];k=function(){setTimeout(b)};var m=2;c.prototype.g=function(a){return this.c(void 0,a)},c.prototype.c=function(a,b){var d=this;return new c(function(c,e){d.f.push([a,b,c,e]),h(d)})},window.Promise||(window.Promise=c,window.Promise.resolve=e,window.Promise.reject=d,window.Promise.race=j,window.Promise.all=i,window.Promise.prototype.then=c.prototype.c,window.Promise.prototype[\"catch\"]=c.prototype.g)}(),function(){function a(a){this.el=a;for(var b=a.className.replace(/^\\s+|\\s+$/g,\"\").split(/\\s+/),c=0;c<b.length;c++)d.call(this,b[c])}function b(a,b,c){Object.defineProperty?Object.defineProperty(a,b,{get:c}):a.__defineGetter__(b,c)}if(!(\"undefined\"==typeof window.Element||\"classList\"in document.documentElement)){var c=Array.prototype,d=c.push,e=c.splice,f=c.join;a.prototype={add:function(a){this.contains(a)||(d.call(this,a),this.el.className=this.toString())},contains:function(a){return-1!=this.el.className.indexOf(a)},item:function(a){return this[a]||null},remove:function(a){if(this.contains(a)){for(var b=0;b<this.length&&this[b]!=a;b++);e.call(this,b,1),this.el.className=this.toString()}},toString:function(){return f.call(this,\" \")},toggle:function(a){return this.contains(a)?this.remove(a):this.add(a),this.contains(a)}},window.DOMTokenList=a,b(Element.prototype,\"classList\",function(){return new a(this)})}}();var e=function(a,b,c){function d(a){return g.body?a():void setTimeout(function(){d(a)})}function e(){h.addEventListener&&h.removeEventListener(\"load\",e),h.media=c||\"all\"}var f,g=window.document,h=g.createElement(\"link\");if(b)f=b;else{var i=(g.body||g.getElementsByTagName(\"head\")[0]).childNodes;f=i[i.length-1]}var j=g.styleSheets;h.rel=\"stylesheet\",h.href=a,h.media=\"only x\",d(function(){f.parentNode.insertBefore(h,b?f:f.nextSibling)});var k=function(a){for(var b=h.href,c=j.length;c--;)if(j[c].href===b)return a();setTimeout(function(){k(a)})};return h.addEventListener&&h.addEventListener(\"load\",e),h.onloadcssdefined=k,k(e),h},f=null;!function(){function a(a,b){document.addEventListener?a.addEventListener(\"scroll\",b,!1):a.attachEvent(\"scroll\",b)}function b(a){document.body?a():document.addEventListener?document.addEventListener(\"DOMContentLoaded\",function b(){document.removeEventListener(\"DOMContentLoaded\",b),a()}):document.attachEvent(\"onreadystatechange\",function c(){\"interactive\"!=document.readyState&&\"complete\"!=document.readyState||(document.detachEvent(\"onreadystatechange\",c),a())})}function c(a){this.a=document.createElement(\"div\"),this.a.setAttribute(\"aria-hidden\",\"true\"),this.a.appendChild(document.createTextNode(a)),this.b=document.createElement(\"span\"),this.c=document.createElement(\"span\"),this.h=document.createElement(\"span\"),this.f=document.createElement(\"span\"),this.g=-1,this.b.style.cssText=\"max-width:none;display:inline-block;position:absolute;height:100%;width:100%;overflow:scroll;font-size:16px;\",this.c.style.cssText=\"max-width:none;display:inline-block;position:absolute;height:100%;width:100%;overflow:scroll;font-size:16px;\",this.f.style.cssText=\"max-width:none;display:inline-block;position:absolute;height:100%;width:100%;overflow:scroll;font-size:16px;\",this.h.style.cssText=\"display:inline-block;width:200%;height:200%;font-size:16px;max-width:none;\",this.b.appendChild(this.h),this.c.appendChild(this.f),this.a.appendChild(this.b),this.a.appendChild(this.c)}function d(a,b){a.a.style.cssText=\"max-width:none;min-width:20px;min-height:20px;display:inline-block;overflow:hidden;position:absolute;width:auto;margin:0;padding:0;top:-999px;left:-999px;white-space:nowrap;font:\"+b+\";\"}function e(a){var b=a.a.offsetWidth,c=b+100;return a.f.style.width=c+\"px\",a.c.scrollLeft=c,a.b.scrollLeft=a.b.scrollWidth+100,a.g!==b?(a.g=b,!0):!1}function g(b,c){function d(){var a=f;e(a)&&a.a.parentNode&&c(a.g)}var f=b;a(b.b,d),a(b.c,d),e(b)}function h(a,b){var c=b||{};this.family=a,this.style=c.style||\"normal\",this.weight=c.weight||\"normal\",this.stretch=c.stretch||\"normal\"}function i(){if(null===l){var a=document.createElement(\"div\");try{a.style.font=\"condensed 100px sans-serif\"}catch(b){}l=\"\"!==a.style.font}return l}function j(a,b){return[a.style,a.weight,i()?a.stretch:\"\",\"100px\",b].join(\" \")}var k=null,l=null,m=null;h.prototype.load=function(a,e){var f=this,h=a||\"BESbswy\",i=e||3e3,l=(new Date).getTime();return new Promise(function(a,e){if(null===m&&(m=!!window.FontFace),m){var n=new Promise(function(a,b){function c(){(new Date).getTime()-l>=i?b():document.fonts.load(j(f,f.family),h).then(function(b){1<=b.length?a():setTimeout(c,25)},function(){b()})}c()}),o=new Promise(function(a,b){setTimeout(b,i)});Promise.race([o,n]).then(function(){a(f)},function(){e(f)})}else b(function(){function b(){var b;(b=-1!=q&&-1!=r||-1!=q&&-1!=s||-1!=r&&-1!=s)&&((b=q!=r&&q!=s&&r!=s)||(null===k&&(b=/AppleWebKit\\/([0-9]+)(?:\\.([0-9]+))/.exec(window.navigator.userAgent),k=!!b&&(536>parseInt(b[1],10)||536===parseInt(b[1],10)&&11>=parseInt(b[2],10))),b=k&&(q==t&&r==t&&s==t||q==u&&r==u&&s==u||q==v&&r==v&&s==v)),b=!b),b&&(w.parentNode&&w.parentNode.removeChild(w),clearTimeout(x),a(f))}function m(){if((new Date).getTime()-l>=i)w.parentNode&&w.parentNode.removeChild(w),e(f);else{var a=document.hidden;!0!==a&&void 0!==a||(q=n.a.offsetWidth,r=o.a.offsetWidth,s=p.a.offsetWidth,b()),x=setTimeout(m,50)}}var n=new c(h),o=new c(h),p=new c(h),q=-1,r=-1,s=-1,t=-1,u=-1,v=-1,w=document.createElement(\"div\"),x=0;w.dir=\"ltr\",d(n,j(f,\"sans-serif\")),d(o,j(f,\"serif\")),d(p,j(f,\"monospace\")),w.appendChild(n.a),w.appendChild(o.a),w.appendChild(p.a),document.body.appendChild(w),t=n.a.offsetWidth,u=o.a.offsetWidth,v=p.a.offsetWidth,m(),g(n,function(a){q=a,b()}),d(n,j(f,'\"'+f.family+'\",sans-serif')),g(o,function(a){r=a,b()}),d(o,j(f,'\"'+f.family+'\",serif')),g(p,function(a){s=a,b()}),d(p,j(f,'\"'+f.family+'\",monospace'))})})},f=h}();var g={observe:function(a,b){for(var c=b.prefix,d=function(a){var b=a.weight?\"-\"+a.weight:\"\",d=a.style?\"-\"+a.style:\"\",e=a.className?\"-\"+a.className:\"\",g=a.className?\"-\"+a.className+b+d:\"\",h=document.getElementsByTagName(\"html\")[0].classList,i=function(a){h.add(c+e+\"-\"+a),h.add(c+g+\"-\"+a)},j=function(a){h.remove(c+e+\"-\"+a),h.remove(c+g+\"-\"+a)};i(\"loading\"),new f(a.familyName).load(a.testString).then(function(){i(\"ready\"),j(\"loading\")},function(){i(\"failed\"),j(\"loading\")})},e=0;e<a.length;e++)d(a[e])}},h={load:function(a){var b=document.createElement(\"link\");b.href=a,b.media=\"all\",b.rel=\"stylesheet\",document.getElementsByTagName(\"head\")[0].appendChild(b)},loadAsync:function(a){e(a)}},i={load:function(a){var b=document.createElement(\"script\"),c=document.scripts[0];b.src=a,c.parentNode.appendChild(b)}};try{if(window.FontAwesomeCdnConfig){var j=window.FontAwesomeCdnConfig,k=j.useUrl,l=j.faCdnUrl,m=j.code,n=\"FontAwesome\",o=\"fa\",p=\"\u00ef\u2030\u20ac\",q=d.bind(d,\"fa\"),r=function(){};j.autoA11y.enabled&&(a(q),c(q)),j.reporting.enabled&&b(j.reporting.domains,location.host)&&i.load(l+\"/js/stats.js\"),cssUrl=\"https://\"+k+\"/\"+m+\".css\",new f(n).load(p).then(function(){var a=(window.FontAwesomeHooks||{}).loaded||r;a()},r),j.asyncLoading.enabled?h.loadAsync(cssUrl):h.load(cssUrl),g.observe([{familyName:n,testString:p}],{prefix:o+\"-events-icons\"})}}catch(s){}}();\n" +
                "</script>\n" +
                "\n" +
                "</html>";
    }
}
