/*
 * Stateless text helpers for article content: converting UTC timestamps to a local display form,
 * stripping HTML, and reading the numeric id from an article URL. Others fold accented vowels,
 * mark or remove divider-delimited spans, add a scheme to protocol-relative embed URLs, and return
 * inline CSS. The methods share no fields. getHtmlFormat relies on getEtiquets to locate spans as
 * Word offsets into the original string, and completeURLS applies completeUrl once per known embed
 * host.
 */
package telvoria.com.app.Util.Compiler;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.jsoup.Jsoup;

@SuppressWarnings({"AccessStaticViaInstance", "unused"})
public class Compiler_ {

    // When parsing fails, the input is returned unchanged. The Z date is read as UTC and shown in
    // the device's zone.
    public String formatDateZuluToNormal(String zuluDate) {
        String output = zuluDate;
        try {
            // create SimpleDateFormat object with source string date format
            SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // Without UTC, the literal Z would carry no zone and the time would be read in the
            // device zone, shifting the result.
            sdfSource.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse the string into Date object
            Date date = sdfSource.parse(zuluDate);
            // create SimpleDateFormat object with desired date format
            SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa");
            // The destination pattern uses a 12-hour clock with an AM/PM marker in the device's
            // default zone and locale.
            output = "" + sdfDestination.format(date);
        } catch (Exception e) {
            Log.e("error zulu", e.getMessage().toString());
        }
        return output;
    }

    @SuppressWarnings("deprecation")
    public String stripHtml(final String html) {
        // Jsoup keeps only the visible text, dropping tags and normalising whitespace.
        return Jsoup.parse(html).text();
    }

    public String stripHtml2(final String html) {
        // Android's HTML parser turns entities into characters and drops tags before the text is
        // taken.
        return android.text.Html.fromHtml(html).toString();
    }

    public String getArticleId(final String Url) {
        // pos_start ends as the index of the last slash. Example: for /news/123-title the last
        // slash is at 5, and the characters up to the dash give 123, which parses and is returned;
        // /news/abc-x gives abc, which fails to parse, so the result is empty. With no slash after
        // index 0, or nothing after the last slash, the result is empty.
        int start = 0, pos = 0, pos_start = -1;
        // find the last "/" (searching from index 1)
        while (pos != -1) {
            start = pos + 1;
            pos = Url.indexOf("/", start);
            if (pos != -1) {
                pos_start = pos;
            }
        }
        String n_article = "";
        if (pos_start != -1) {
            int val_start = pos_start + 1;
            for (int i = val_start; i < Url.length(); i++) {
                String char_ = "" + Url.charAt(i);
                if (char_.equals("-")) {
                    break;
                }
                n_article += char_;
            }
        }
        if (n_article.length() > 0) {
            // Digit strings beyond the int range also fail here and give an empty string.
            try {
                // only numeric ids are valid
                Integer.parseInt(n_article);
            } catch (Exception ex) {
                return "";
            }
        }
        return n_article;
    }

    public String formatSpecialChars(String cad) {
        // Lowercasing comes first, so Á also becomes a; only acute vowels are replaced, and other
        // marks such as ñ or ü are kept. Lowercasing uses the default locale.
        return cad.toLowerCase().replace("á", "a").replace("é", "e").replace("í", "i").replace("ó", "o").replace("ú", "u");
    }

    // Drops the acronym's first character; an empty acronym gives an empty language.
    public String getLan(String lan, Context context) {
        if ("".equals(lan)) return "";
        return ("" + lan).substring(1);
    }

    // Appends divider_final right after every occurrence of divider_initial, keeping the divider
    // itself. Example with $$ and ]: x$$y$$z gives x$$] for the first match, y$$] for the second
    // and then the tail z, so x$$]y$$]z. On any exception the input is returned unchanged.
    public String formatWithDivider(String cadena, String divider_initial, String divider_final) {//Ex. "$$"
        try {
            String cadena_new = cadena;
            int divider_init = divider_initial.length();

            StringBuffer newCadena = new StringBuffer();
            while (true) {
                int div = cadena_new.indexOf(divider_initial);
                if (div > -1) {
                    newCadena.append(cadena_new.substring(0, div));
                    int end_div = div + divider_init;
                    newCadena.append(cadena_new.substring(div, end_div) + divider_final);
                    cadena_new = cadena_new.substring(end_div);

                } else {
                    newCadena.append(cadena_new);
                    break;
                }
            }
            cadena_new = newCadena.toString();
            return cadena_new;
        } catch (Exception ex) {
            return cadena;
        }
    }

    public String getHtmlFormat(String cadena, String divider_initial, String divider_final) {//Ex. "$$"
        // Without an opening divider the input comes back untouched.
        if (!cadena.contains(divider_initial))
            return cadena;
        ArrayList<Word> orden_etiquetas = getEtiquets(cadena, divider_initial, divider_final);
        String newText = "";
        int beginIndex = 0;
        for (Word mWord : orden_etiquetas) {
            try {
                // Each span is cut from its opening divider at start - 1 through its closing
                // character at end, inclusive. Example: ab$$cd]ef yields Word(3, 6); this keeps
                // ab, resumes at 7, and the tail adds ef, giving abef.
                newText += cadena.substring(beginIndex, (mWord.start - 1));
                beginIndex = (mWord.end + 1);
                if (beginIndex > cadena.length()) {
                    beginIndex -= 1;
                }
            } catch (Exception e) {

            }
        }
        newText += cadena.substring(beginIndex, cadena.length());
        return newText;
    }

    public String completeURLS(String description) {
        if (description.contains("\"//www.youtube.com")) {
            description = completeUrl(description, "\"//www.youtube.com", "http:");
        }
        if (description.contains("\"//embed.getty")) {
            description = completeUrl(description, "\"//embed.getty", "https:");
        }
        return description;
    }

    private String setWidthFit(String cadena) {
        try {
            StringBuilder newCadena = new StringBuilder(cadena);
            // Matches are searched in the unmodified string, so each insertion point is shifted by
            // 13, the length of the inserted attribute, times the inserts made so far. The search
            // starts at index 1, and every occurrence of src, even inside plain text, gets the
            // attribute.
            int indexInitial = 0, find = indexInitial, indexWidth = 0;
            while (find != -1) {
                indexInitial = find + 1;
                find = cadena.indexOf("src", indexInitial);
                if (find != -1) {
                    // shift by the length of the attributes already inserted
                    newCadena.insert(find + indexWidth * 13, "width=\"100%\" ");
                }
                indexWidth++;
            }
            cadena = newCadena.toString();
        } catch (Exception e) {
        }
        return cadena;
    }

    public String completeUrl(String baseUrl, String findCadena, String prefix) {
        StringBuilder newCadena = new StringBuilder(baseUrl);
        int indexInitial = 0, find = indexInitial;
        while (find != -1) {
            indexInitial = find + 1;
            find = newCadena.indexOf(findCadena, indexInitial);
            if (find != -1) {
                newCadena.insert(find + 1, prefix);
            }
        }
        return newCadena.toString();
    }

    // Returns one Word per opening divider, with offsets into the original string: newCadena
    // accumulates exactly the text consumed so far, so its length plus one is the divider's index
    // plus one. Only a single-character divider_final can match, since it is compared with one
    // character at a time.
    private ArrayList<Word> getEtiquets(String cadena, String divider_initial, String divider_final) {
        ArrayList<Word> arrPos = new ArrayList<>();
        try {

            int divider_init = divider_initial.length();
            StringBuffer newCadena = new StringBuffer();
            while (true) {
                int div = cadena.indexOf(divider_initial);
                if (div > -1) {
                    newCadena.append(cadena.substring(0, div));
                    // start is the divider's index + 1, which getHtmlFormat subtracts back.
                    int start_div = newCadena.length() + 1;
                    int end_div = div + divider_init;
                    int end_div2 = start_div + divider_init;
                    for (int j = end_div; j < cadena.length(); j++) {
                        // end_div2 grows by one per scanned character, and the minus 2 on a match
                        // leaves it at the closing character's own index. Example: a$$b]c$$d]e
                        // gives Word(2, 4) and Word(7, 9), and getHtmlFormat then yields ace.
                        end_div2 += 1;
                        String val_div_end = "" + cadena.charAt(j);
                        if (divider_final.equals(val_div_end)) {
                            end_div2 -= 2;
                            break;
                        }
                    }

                    arrPos.add(new Word(start_div, (end_div2)));
                    newCadena.append(cadena.substring(div, end_div));
                    cadena = cadena.substring(end_div);

                } else {
                    break;
                }
            }

        } catch (Exception ex) {

        }
        return arrPos;
    }

    // start is one past the opening divider's index; end is the index of the closing character.
    class Word {
        public int start, end;

        public Word(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    // Inline style element that loads a font from the app's assets under a local family name and
    // sets justified 19px body text. It also sets link colours by state and full-width images and
    // figures.
    public String getCssArticleNormal() {
        return "<style type=\"text/css\">" +
                " @font-face { font-family: roboto;" +
                " src: url('file:///android_asset/fonts/OpenSans-Regular.ttf'); }" +
                " h2, h3 {font-family: roboto; }" +
                " .d, p { font-family: roboto; color:#333333; text-align:justify; font-size:19px; line-height: 1.45} a:link {text-decoration:none; color:#376c9b;}" +
                " a:visited {text-decoration:none; color:#007caf;}" +
                " a:active {text-decoration:none; color:#579dc5;}" +
                " img, figure{width:100%;margin:0;padding:0}" +
                "</style>";
    }


    // Like getCssArticleNormal but with 16px text and .d blocks styled as separated cards with
    // shadow, padding and a bottom border. It also sets a zero body margin and hides
    // .cke_widget_wrapper elements.
    public String getCssNewArticleLive() {
        return "<style type=\"text/css\">" +
                " @font-face { font-family: typeGraphy;" +
                " src: url('file:///android_asset/fonts/OpenSans-Regular.ttf'); }" +
                " h2, h3 {font-family: typeGraphy; }" +
                " .d {text-align:justify; " +
                "font-family: typeGraphy;  line-height: 1.4; ; font-size:16px;" +
                " -moz-box-shadow: 0 0 3px rgba(0,0,0,.15);" +
                " -webkit-box-shadow: 0 0 3px rgba(0,0,0,.15);" +
                " -o-box-shadow: 0 0 3px rgba(0,0,0,.15);" +
                " box-shadow: 0 2px 3px rgba(0,0,0,.1);" +
                " padding: 15px 15px;" +
                " border-bottom: 10px solid #f6f6f6;" +
                " margin-top: 0;" +
                " margin-bottom: 0;" +
                " line-height: 150%;" +
                " background-color: #fff;" +
                " }" +
                " a:link {text-decoration:none; color:#376c9b;}" +
                " a:visited {text-decoration:none; color:#007caf;}" +
                " a:active {text-decoration:none; color:#579dc5;}" +
                " body {margin:0;padding:0px;}" +
                " .cke_widget_wrapper {display:none}" +
                " img, figure{width:100%;margin:0;padding:0}" +
                "</style>";
    }
}
