/*
 * Reads the daily update list and, for each item, fetches that item's info page synchronously to
 * fill a MangaInfo with the same fields InfoParseTask reads; here the thumbnail is kept unchanged.
 * Each manga leaves through publishProgress, and onProgressUpdate passes it to addItem, which adds
 * it to the source's filter. When parsedItems reaches totalItems, addItem notifies the filter.
 * parseFavorites returns an empty list for any non-empty input, so results reach the filter only
 * through progress updates.
 */
package com.telroza.manga_fans.source.infotop;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.FavoriteListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateParseTask extends FavoriteListTask {
    /**
     * totalItems is set in parseFavorites and read by addItem and deliverFavorites, while
     * parsedItems counts the results handed to the filter.
     */
    private int totalItems=0;
    private int parsedItems=0;
    public UpdateParseTask(BaseSource source) {
        super(source);
        // The search has a single page.
        source.setStartPage(0);
    }

    @Override
    protected ArrayList<MangaInfo> parseFavorites(String... params) {
        if((params[0]==null||params[0].length()==0))return null;
        final String rawData=params[0];
        org.jsoup.nodes.Document doc = Jsoup.parse(rawData);
        ArrayList<MangaInfo> favoriteMangaList=new ArrayList<>();
        Elements mangas = doc.select(".daily-update-item");
        // Set before any item is published, so addItem always compares against the full count.
        totalItems=mangas.size();
        String[] mUrl=new String[mangas.size()];
        // Cancellation stops further fetches. Items already published stay with the filter, and
        // notifyUpdated is not reached unless every item was counted.
        for(int i=0;i<mangas.size()&&!isCancelled();i++){
            Element ele=mangas.get(i);
            mUrl[i]=ele.select(".item-name>a").attr("href");
            String name=ele.select(".item-name>a").text();

            MangaInfo manga=new MangaInfo();
            try{
                // each item's details come from its own info page
                RequestParams requestParams=new RequestParams(mUrl[i]);
                // getSync blocks until the item page arrives. Any failure, including a list item
                // missing from the info block, lands in the catch, and the manga is still added
                // with just name and URL.
                String itemHtml = x.http().getSync(requestParams, String.class);
                Document itemDoc=Jsoup.parse(itemHtml);
                Elements infoTop = itemDoc.select(".manga-info-top");
                String thumpURL = infoTop.select(".manga-info-pic>img").attr("src");
                manga.setThumpURL(thumpURL);
                Elements textLi = infoTop.select(".manga-info-text>li");
                String summary=itemDoc.select("#noidungm").html();
                manga.setSummary(summary);
                manga.setName(textLi.get(0).select("h1").text());
                manga.setAuthor(textLi.get(1).text());
                manga.setStatus(textLi.get(2).text());
                manga.setYearsRelase(textLi.get(3).text());
                manga.setArtist(textLi.get(4).text());
                manga.setaName(textLi.get(0).select(".story-alternative").text());
                manga.setGenres(textLi.get(6).text());
                manga.setListInfo(new ArrayList<String>());
                manga.getListInfo().add(manga.getAuthor());
                manga.getListInfo().add(manga.getSummary());
                manga.setMangaSource(source.getSource());
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
            // The name from the update list replaces the one read from the info page.
            manga.setName(name);
            manga.setMangaURL(mUrl[i]);
            favoriteMangaList.add(manga);
            publishProgress(manga);
        }
        return new ArrayList<>();
    }

    // With no update items addItem never runs, so the empty (or null) list goes to the filter
    // as no result (or an error).
    @Override
    protected void deliverFavorites(ArrayList<MangaInfo> mangas) {
        if (totalItems == 0) super.deliverFavorites(mangas);
    }

    // publishProgress on this raw task hands over an Object[], so the manga is cast out of it.
    @Override
    protected void onProgressUpdate(Object[] values) {
        addItem((MangaInfo) values[0]);
    }

    protected void addItem(MangaInfo... values) {
        // After cancellation, results are dropped and the counter no longer moves.
        if(isCancelled())return;
        source.getFilter().addResult(values[0]);
        parsedItems++;
        // With 3 items, notifyUpdated fires on the third call; because the check is >=, any later
        // call fires it again.
        if(parsedItems>=totalItems){
            source.getFilter().notifyUpdated();
        }
    }
}
