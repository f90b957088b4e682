/*
 * Reads the same head-script chapter object as the page list parser, but builds the page list for
 * one known chapter. doInBackground casts its arguments to String[] and passes them to
 * parseChapterPages. Each image in the script's array becomes a MangaPage with that image source
 * and its index as page number. Each page is also tied to this chapter's id and has willCache set
 * to -1.
 */
package com.telroza.manga_fans.source.scripted;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ScriptPagesTask extends com.telroza.manga_fans.source.task.ChapterPagesTask {
    protected Object doInBackground(Object[] objects) {
        return parseChapterPages((String[]) objects);
    }

    public ScriptPagesTask(BaseSource source, MangaInfo manga, Chapter chapter) {
        super(source, manga, chapter);
    }

    protected ArrayList<MangaPage> parseChapterPages(String... strings) {
        // Null or empty HTML, or a script that is not JSON, returns null. A page without the script
        // returns an empty list.
        if (strings[0]!=null && strings[0] .length()!=0){
            ArrayList<MangaPage> pages = new ArrayList<>();
            Document doc = Jsoup.parse(strings[0]);
            String head = doc.select("head").html();
            // The pattern is greedy and spans lines, so the match ends at the last "};" anywhere
            // in the head.
            Pattern p = Pattern.compile("var chapter =.*\\};",Pattern.DOTALL);
            Matcher m = p.matcher(head);
            if(m.find() ){
                // Turn the page's script object literal into parseable JSON
                String json = m.group();
                // Only a semicolon at the very end is removed, and only a prefix written exactly
                // as "var chapter = " with single spaces is stripped; any other spacing leaves
                // text that JSONObject rejects.
                json = json.replaceAll(";$","");
                json= json.replaceAll("^var chapter = ","");
                json = json.replaceAll("id:","\"id\":");
                json = json.replaceAll("image: ","\"image\":");
                json = json.replaceAll("'","\"");
                // "]," becomes "]", which drops the comma left after the image array before the
                // closing brace.
                json = json.replaceAll("\\],","]");
                System.out.println(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Array entries are stored through toString, so an image entry that is not a
                    // string keeps its JSON text form.
                    JSONArray array  = new JSONArray(jsonObject.get("image").toString());
                    for(int t=0;t<array.length();t++){
                        MangaPage page = new MangaPage();
                        page.setImgSrc(array.get(t).toString());
                        page.setPageNumber(t);
                        // chapter is the one given to the constructor, so every page in the list
                        // carries its id.
                        page.setChapter_id(chapter.getId());
                        page.setWillCache(-1);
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
