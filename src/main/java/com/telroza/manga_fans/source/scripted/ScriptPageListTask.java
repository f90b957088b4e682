/*
 * Finds the chapter object that the page's head script assigns to a variable and turns its image
 * array into MangaPage entries. doInBackground casts its arguments to String[] and passes them to
 * parsePages. Each page gets an image source and its array index as page number. No page URL or
 * chapter id is set. Page results are delivered by the inherited PageListTask behaviour.
 */
package com.telroza.manga_fans.source.scripted;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ScriptPageListTask extends com.telroza.manga_fans.source.task.PageListTask {
    protected Object doInBackground(Object[] objects) {
        return parsePages((String[]) objects);
    }
    public ScriptPageListTask(BaseSource source, boolean checkUpdate) {
        super(source, checkUpdate);
    }
    protected ArrayList<MangaPage> parsePages(String... strings) {
        // Null or empty HTML, or a script that is not JSON, returns null. Without the script an
        // empty list is returned.
        if (strings[0]!=null && strings[0] .length()!=0){
            ArrayList<MangaPage> pages = new ArrayList<>();
            Document doc = Jsoup.parse(strings[0]);
            String head = doc.select("head").html();
            // DOTALL lets the match span lines, and the greedy .* runs to the last "};" in the
            // head, so any later script ending in "};" is pulled into the text.
            Pattern p = Pattern.compile("var chapter =.*\\};",Pattern.DOTALL);
            Matcher m = p.matcher(head);
            if(m.find() ){
                // Turn the page's script object literal into parseable JSON
                String json = m.group();
                json = json.replaceAll(";$","");
                json= json.replaceAll("^var chapter = ","");
                // For "var chapter = {id: 5, image: ['a.jpg','b.jpg'],};" these steps give {"id":
                // 5, "image":["a.jpg","b.jpg"]}. Every "id:" and "]," is rewritten, including any
                // inside values.
                json = json.replaceAll("id:","\"id\":");
                json = json.replaceAll("image: ","\"image\":");
                json = json.replaceAll("'","\"");
                json = json.replaceAll("\\],","]");
                System.out.println(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The image value is turned back into text and reparsed as an array; a missing
                    // "image" key throws JSONException and the method returns null.
                    JSONArray array  = new JSONArray(jsonObject.get("image").toString());
                    for(int t=0;t<array.length();t++){
                        MangaPage page = new MangaPage();
                        page.setImgSrc(array.get(t).toString());
                        page.setPageNumber(t);
                        pages.add(page);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return pages;
        }
        return null;
    }

}
