/*
 * Stands in for the radio's hosts: api.qingting.fm answers the program lists, hls.qingting.fm the
 * live and replay streams, and the radio's favourite page on wap.reader.example (radioCollection
 * .jsp asks; the pages that change it are left blank in the app). One channel, whose
 * schedule is the same every day: a program an hour from 00:00 to 24:00. The program list holds
 * each day asked for (day=today,tomorrow as Calendar weekdays) under the element names the client
 * reads, the empty ones included.
 */
package com.solraren.server;

import java.util.Map;

final class Radio {

    static final String LIST_HOST = "api.qingting.fm";
    static final String STREAM_HOST = "hls.qingting.fm";

    private final Store store;

    Radio(Store store) {
        this.store = store;
    }

    static boolean serves(String host) {
        return LIST_HOST.equals(host) || STREAM_HOST.equals(host);
    }

    Pages.Page serve(String host, String path, Map<String, String> query) {
        if (STREAM_HOST.equals(host)) {
            return path.endsWith(".m3u8") ? new Pages.Page(200, "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n" + path.replace(".m3u8", "_1.ts") + "\n")
                    : new Pages.Page(200, "video/mp2t", new byte[188]);
        }
        if (!path.endsWith("/liveprograms") || !ContentServer.RADIO_CHANNEL.equals(query.get("id"))) {
            return new Pages.Page(200, "application/json", "{\"data\":null}");
        }
        StringBuilder days = new StringBuilder();
        for (String day : query.get("day").split(",")) {
            int weekday = Integer.parseInt(day.trim());
            StringBuilder programs = new StringBuilder();
            for (int hour = 0; hour < 24; hour++) {
                programs.append(hour == 0 ? "" : ",").append("{\"\":").append(weekday * 100 + hour)
                        .append(",\"name\":\"").append(ContentServer.radioProgram(weekday, hour))
                        .append(String.format("\",\"broadcasttime\":\"%02d:00\",\"broadcastendtime\":\"%02d:00\"", hour, (hour + 1) % 24))
                        .append(",\"mediainfo\":{\"\":\"replay").append(weekday * 100 + hour).append("\"}}");
            }
            days.append(days.length() == 0 ? "" : ",").append("{\"\":").append(weekday).append(",\"programs\":[")
                    .append(programs).append("]}");
        }
        return new Pages.Page(200, "application/json", "{\"data\":{\"\":" + ContentServer.RADIO_CHANNEL
                + ",\"name\":\"Harbour Radio\",\"mediainfo\":{\"transcode\":{\"\":\"/live/" + ContentServer.RADIO_CHANNEL
                + ".m3u8\"}},\"programs\":[" + days + "]}}");
    }

    /**
     * The favourite page: resultcode "1" when the channel is a favourite of the account signed
     * in, "0" when not; 9009 without an account.
     */
    Pages.Page collection(Map<String, String> query) {
        Store.Account a = store.signedIn;
        String channel = query.get("rsi");
        String code;
        if (a == null) {
            code = "9009";
        } else {
            code = a.favourites.contains(channel) ? "1" : "0";
        }
        return new Pages.Page(200, "application/json", "{\"resultcode\":\"" + code + "\"}");
    }
}
