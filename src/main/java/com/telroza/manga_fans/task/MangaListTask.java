/*
 * Runs the alphabetical-list scrape off the UI thread. doInBackground fetches and parses urls[0]
 * through fetchMangaList, and onPostExecute passes the result to the source's listener. The source
 * is shared state: its manga list is replaced and filled on the background thread while the
 * returned list is built.
 */
package com.telroza.manga_fans.task;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.AlphabeticalSource;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Scrapes the alphabetical manga list from urls[0] and hands it to the source's chapter
 * listener.
 */
public class MangaListTask extends AsyncTask<String,Integer,ArrayList<MangaInfo>> {
    private AlphabeticalSource source;

    public MangaListTask(AlphabeticalSource source) {
        this.source = source;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected ArrayList<MangaInfo> doInBackground(String... params) {
        return fetchMangaList(params);
    }

    @Override
    protected void onPostExecute(ArrayList<MangaInfo> mangaInfos) {
        // Runs on the UI thread. After an IOException the result is null, and the listener
        // receives that null here.
        deliverResult(mangaInfos);
    }
    protected void deliverResult(ArrayList<MangaInfo> mangaInfos){
        source.getChapterListener().onMangaListLoaded(mangaInfos);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }
    protected void reportProgress(Integer...values){
        super.onProgressUpdate(values);
        // println on an array prints its type and identity hash, not the progress numbers.
        System.out.println(values);
    }

    @Override
    protected void onCancelled(ArrayList<MangaInfo> mangaInfos) {
        deliverCancel(mangaInfos);
    }
    protected void deliverCancel(ArrayList<MangaInfo> mangaInfos){
        super.onCancelled(mangaInfos);
    }
    @Override
    protected void onCancelled() {

        super.onCancelled();
    }

    protected ArrayList<MangaInfo> fetchMangaList(String ...urls){
        Document doc = null;
        try {
            ArrayList<MangaInfo> temp=new ArrayList<>();
            // The source's list is reset before connecting, so after a failure it stays empty.
            // Entries are appended to it and to temp in the same order.
            source.setMangaList(new ArrayList<MangaInfo>());
            // Blocks until the page is fetched and parsed, and network failures surface as the
            // IOException handled below. urls must hold at least one URL.
            doc = Jsoup.connect(urls[0]).get();
            // Each anchor inside the alphabetical list items becomes one entry, in document order,
            // built from its href and link text.
            Elements links = doc.select(".series_col>.series_alpha>ul>li>a");
            for(int i = 0; i < links.size(); i++){
                Element link = links.get(i);
                String href = link.attr("href");
                String text = link.text();
                MangaInfo temp_info=new MangaInfo( href,text);
                source.getMangaList().add(temp_info);
                System.out.println(temp_info);
                temp.add(temp_info);
            }
            return temp;
        }catch(IOException e){
            // The listener hears of the error only if one is set. The method then falls through
            // and returns null.
            if(source.getChapterListener()!=null)source.getChapterListener().onLoadError(e);
            e.printStackTrace();
        }
        return null;
    }
}
