/*
 * Stands in for the content server's data: its catalogue (books, chapters as text, covers, a
 * listening book's audio) and its accounts with what each saved (bookmarks, notes, favourites,
 * comments) and whether it paid. Kept in memory; every ContentServer starts with a fresh store.
 */
package com.solraren.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Store {

    /** chargeMode of a free book, of a book sold whole, and of a book sold by chapter. */
    static final String FREE = "0";
    static final String WHOLE = "1";
    static final String BY_CHAPTER = "2";

    /** Every this many check-in days the check-in draws the lottery. */
    static final int LOTTERY_DAYS = 7;

    /** contentType of a text book and of a listening book. */
    static final String TEXT = "1";
    static final String LISTENING = "5";

    static final class Book {
        final String id, name, author, chargeMode, contentType, productId, price;
        final List<Chapter> chapters = new ArrayList<Chapter>();
        final byte[] cover;

        Book(String id, String name, String author, String chargeMode, String contentType,
                String price, int rgb) {
            this.id = id;
            this.name = name;
            this.author = author;
            this.chargeMode = chargeMode;
            this.contentType = contentType;
            this.productId = "6" + id.substring(1);
            this.price = price;
            this.cover = png(12, 16, rgb);
        }

        Chapter chapter(String chapterId) {
            for (Chapter c : chapters) {
                if (c.id.equals(chapterId)) {
                    return c;
                }
            }
            return null;
        }

        /** The chapter after (step 1) or before (step -1) the given one, or null. */
        Chapter next(Chapter c, int step) {
            int i = chapters.indexOf(c) + step;
            return i >= 0 && i < chapters.size() ? chapters.get(i) : null;
        }

        String text() {
            StringBuilder all = new StringBuilder();
            for (Chapter c : chapters) {
                all.append(c.name).append("\n\n").append(c.text).append("\n\n");
            }
            return all.toString();
        }
    }

    static final class Chapter {
        final String id, name;
        final int num;
        /** Sold: read only by an account that paid. */
        final boolean charged;
        final String text;
        final byte[] audio;

        Chapter(Book book, int num, boolean charged) {
            this.id = book.id + "0" + num;
            this.num = num;
            this.name = "Chapter " + num;
            this.charged = charged;
            StringBuilder t = new StringBuilder();
            for (int p = 1; p <= 3; p++) {
                t.append(book.name).append(", chapter ").append(num).append(", paragraph ").append(p)
                        .append(": the lamps were lit along the harbour wall one by one.\n");
            }
            this.text = t.toString();
            this.audio = LISTENING.equals(book.contentType) ? wav(440 + 110 * num) : null;
        }
    }

    static final class Mark {
        String id, contentId, chapterId, chapterName, position, time;
    }

    static final class Note {
        String id, contentId, chapterId, chapterName, startOffset, endOffset, content, remark,
                createTime, updateTime, userId;
    }

    static final class Comment {
        String id, contentId, account, text;
    }

    static final class Account {
        /** userId has 12 digits: the client keys its long token with 4 digits and the id (16). */
        final String name, userId;
        String password, nickName, question, answer;
        /** The push client id saveAOIToken saved, and the phone number bindAccount bound. */
        String pushToken, bound;
        final boolean tourist;
        /** upgraded: miguUpgrade set its password (offered to an account named by a phone number). */
        boolean paid, upgraded;
        int tickets, visits;
        /** Days of the daily check-in so far, and the day of the last one (yyyy-MM-dd). */
        int checkedDays;
        String checkedOn;
        /** The reading position per book (the client's system bookmarks). */
        final Map<String, Mark> positions = new LinkedHashMap<String, Mark>();
        final List<Mark> bookmarks = new ArrayList<Mark>();
        final List<Note> notes = new ArrayList<Note>();
        final LinkedHashSet<String> favourites = new LinkedHashSet<String>();

        Account(String name, String password, String userId, boolean tourist) {
            this.name = name;
            this.password = password;
            this.userId = userId;
            this.tourist = tourist;
            this.nickName = name;
        }
    }

    /** A WeChat access token with its refresh token and the user's openid (OpenApis). */
    static final class WxToken {
        String access;
        final String refresh, openId;

        WxToken(String access, String refresh, String openId) {
            this.access = access;
            this.refresh = refresh;
            this.openId = openId;
        }
    }

    final Map<String, Book> books = new LinkedHashMap<String, Book>();
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final List<Comment> comments = new ArrayList<Comment>();
    /** Download sessions handed out by downloadContent: session id to the file's path. */
    final Map<String, String> downloads = new LinkedHashMap<String, String>();
    /** SMS codes sent by getSMSVerifyCode: phone number to code. */
    final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    /** WeChat tokens by refresh token, and Weibo access tokens to their user's uid (OpenApis). */
    final Map<String, WxToken> wxTokens = new LinkedHashMap<String, WxToken>();
    final Map<String, String> weiboTokens = new LinkedHashMap<String, String>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    /** Signed-in sessions by id, and the account signed in last. */
    final Map<String, Account> sessions = new LinkedHashMap<String, Account>();
    Account signedIn;
    /** The IMEI the terminal reported last. */
    String lastImei;

    /** The update checkUpdate and authenticate4 offer; null: the client is up to date. */
    String updateVersion, updateUrl;
    boolean mustUpdate;

    Store() {
        Book free = add(new Book("400001", "The Quiet Harbour", "Lin Shu", FREE, TEXT, "0", 0x3366aa));
        Book sold = add(new Book("400002", "The Salt Road", "Mei Wen", BY_CHAPTER, TEXT, "20", 0xaa6633));
        Book heard = add(new Book("400003", "Night Rain, Read Aloud", "Zhou Lan", FREE, LISTENING, "0", 0x33aa66));
        Book whole = add(new Book("400004", "Lanterns on the Pier", "Gu Ming", WHOLE, TEXT, "60", 0x8844aa));
        for (int n = 1; n <= 3; n++) {
            free.chapters.add(new Chapter(free, n, false));
            sold.chapters.add(new Chapter(sold, n, n > 1));
            heard.chapters.add(new Chapter(heard, n, false));
            whole.chapters.add(new Chapter(whole, n, true));
        }
        accounts.put("reader01", new Account("reader01", "pass1234", "800000000001", false));
        accounts.get("reader01").question = "Name of your first school?";
        accounts.get("reader01").answer = "harbour";
        accounts.get("reader01").tickets = 3;
        accounts.put("13800138000", new Account("13800138000", "pass1234", "800000000002", false));
        accounts.get("reader01").checkedDays = LOTTERY_DAYS - 1;
    }

    /** The account of the name, else the one bound to that phone number; null when none. */
    Account named(String name) {
        Account named = accounts.get(name);
        for (Account a : accounts.values()) {
            if (named == null && name != null && name.equals(a.bound)) {
                named = a;
            }
        }
        return named;
    }

    /** Starts a session of the account; later requests without one come from it. */
    String signIn(Account account) {
        String session = "S" + newId();
        sessions.put(session, account);
        signedIn = account;
        return session;
    }

    private Book add(Book book) {
        books.put(book.id, book);
        return book;
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** A new tourist account; its name starts with "6", as the client expects of tourists. */
    Account newTourist() {
        String id = newId();
        Account a = new Account("6" + "0000" + id, "t" + id, "9" + "0000000" + id, true);
        accounts.put(a.name, a);
        return a;
    }

    /** Whether the account may read the chapter (null: the whole book). */
    static boolean mayRead(Account account, Book book, Chapter chapter) {
        boolean charged = chapter != null ? chapter.charged : !FREE.equals(book.chargeMode);
        return !charged || (account != null && account.paid);
    }

    /** A small PNG of one colour. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] buf = new byte[raw.size() + 64];
            byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] { 8, 2, 0, 0, 0 });
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", idat);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** Half a second of a tone: 8 kHz, 8 bit, mono WAV. */
    static byte[] wav(int hertz) {
        int samples = 4000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        le(out, 36 + samples, 4);
        writeAscii(out, "WAVEfmt ");
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 8000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        writeAscii(out, "data");
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hertz * i / 8000.0)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
