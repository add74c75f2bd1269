package com.quarotor.branded.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.media.MediaBrowserServiceCompat.Result;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.model.Station;
import com.quarotor.branded.service.AndroidAutoService;

import io.realm.Realm;
import io.realm.Sort;

import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * The stations of station mode: the Android Auto items for markets, genres and stations, and the
 * chosen station's stream URL, which StreamService plays.
 */
public class StationManager {
    private static final String STREAM_URL = "streamUrl";

    public static void generateAndroidAutoMarketItems(Result<List<MediaItem>> result, List<MediaItem> listItems) {
        generateAndroidAutoNameItems(result, listItems, Station::getMarket);
    }

    public static void generateAndroidAutoGenreItems(Result<List<MediaItem>> result, List<MediaItem> listItems) {
        generateAndroidAutoNameItems(result, listItems, Station::getGenre);
    }

    /** One browsable item per distinct name, A to Z; the name is both media id and title. */
    private static void generateAndroidAutoNameItems(Result<List<MediaItem>> result, List<MediaItem> listItems, Function<Station, String> name) {
        Realm realm = Realm.getDefaultInstance();
        TreeSet<String> names = new TreeSet<>();
        for (Station station : realm.where(Station.class).findAll()) {
            names.add(name.apply(station));
        }
        realm.close();

        for (String n : names) {
            listItems.add(Utility.createMediaItem(n, n, MediaItem.FLAG_BROWSABLE));
        }
        result.sendResult(listItems);
    }

    /** The favourite stations for FAVORITES_MEDIA_ID, else the stations whose market or genre is parentId. */
    public static void generateAndroidAutoStationItems(Result<List<MediaItem>> result, Realm realm, String parentId, List<MediaItem> listItems, Context context) {
        for (Station station : realm.where(Station.class).findAll().sort("name", Sort.ASCENDING)) {
            if (parentId.equals(AndroidAutoService.FAVORITES_MEDIA_ID) ? station.isFavorite()
                    : parentId.equals(station.getMarket()) || parentId.equals(station.getGenre())) {
                listItems.add(Utility.createMediaItem(station.getStationId(), station.getName(), MediaItem.FLAG_PLAYABLE));
            }
        }
        realm.close();
        result.sendResult(listItems);
    }

    /** Saves the stream URL of the station stationId for StreamService. */
    public static void saveStreamUrl(String stationId) {
        Realm realm = Realm.getDefaultInstance();
        Station station = realm.where(Station.class).equalTo("stationId", stationId).findFirst();
        if (station != null) {
            preferences().edit().putString(STREAM_URL, station.getStreamURL()).apply();
        }
        realm.close();
    }

    /** The saved station's stream URL, else the live stream URL setting. */
    public static String getStreamUrl() {
        return preferences().getString(STREAM_URL, BrandedApplication.getContext().getString(R.string.live_stream_url));
    }

    private static SharedPreferences preferences() {
        return BrandedApplication.getContext().getSharedPreferences("stations", Context.MODE_PRIVATE);
    }
}
