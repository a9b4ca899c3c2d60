package com.tencent.klevin.ads.view;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.bean.AdBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A sample reward ad of 10 seconds, a listener that writes down what it hears, and the screen's intent. */
final class SampleAd {
    static AdBean ad(String trackUrl) throws JSONException {
        // A file URI to a PNG under the project's resources; the relative path resolves against
        // the working directory.
        String icon = new File("src/main/res/mipmap/klevin_filling.png").toURI().toString();
        // The JSON uses single-quoted strings, which org.json's parser accepts.
        return new AdBean(new JSONObject("{"
                + "'orientation_type': 102, 'duration': 10000, 'request_id': 'req-1',"
                + "'download_url': 'https://download.invalid/app.apk',"
                + "'icard': {'title': 'Sample Game', 'desc': 'A sample app', 'btn_label': 'Get it', 'icon': '" + icon + "'},"
                + "'play_track_urls': ['" + trackUrl + "play?e={PLAY_EVENT_TYPE}'],"
                + "'imp_track_urls': ['" + trackUrl + "imp?e={IMP_EVENT_TYPE}&t={AD_REWARD_TRIGGER}'],"
                + "'click_track_urls': ['" + trackUrl + "click?e={CLICK_EVENT_TYPE}'],"
                + "'close_track_urls': ['" + trackUrl + "close?e={SKIP_EVENT_TYPE}&r={AD_VIDEO_REMAIN}']}"));
    }

    /** A tracking server on this machine that hands each requested URI to onRequest; stop it after use. */
    static HttpServer trackServer(Consumer<String> onRequest) throws IOException {
        // Port 0 lets the system pick a free port, read back by trackUrl; a backlog of 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            onRequest.accept(exchange.getRequestURI().toString());
            // Status 204 with length -1 sends an empty reply without a body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String trackUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A small local file for the video; Robolectric's VideoView plays nothing, so any bytes do. */
    static File videoFile(Context context) throws IOException {
        // Overwrites sample.mp4 on each call, so a test that deletes it can recreate it.
        File file = new File(context.getCacheDir(), "sample.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    /**
     * rewardDuration goes in as adRewardDuration; tests add videoUrl or autoMute on the result.
     */
    static Intent intent(Context context, File video, int rewardDuration) {
        return new Intent(context, RewardAdActivity.class)
                .putExtra("posId", 1L)
                .putExtra("adCount", 1)
                .putExtra("videoPath", video.getPath())
                .putExtra("adRewardDuration", rewardDuration);
    }

    static final class Listener implements RewardAd.RewardAdListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onAdShow() {
            heard.add("show");
        }

        @Override
        public void onAdClick() {
            heard.add("click");
        }

        @Override
        public void onAdClosed() {
            heard.add("closed");
        }

        @Override
        public void onAdError(int errorCode, String errorMsg) {
            heard.add("error " + errorCode);
        }

        @Override
        public void onVideoComplete() {
            heard.add("complete");
        }

        @Override
        public void onReward() {
            heard.add("reward");
        }

        @Override
        public void onAdSkip() {
            heard.add("skip");
        }
    }
}
