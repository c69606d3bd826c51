/*
 * Maps the catalog's short format codes to enum constants, each with a localized label and a
 * default cover image. Incoming codes go through fromCode, a linear scan over all constants;
 * toString resolves the label through the application context, getBitmap decodes a placeholder
 * drawable, and isDownloadable checks membership in a fixed list. Constant names and codes differ,
 * such as AUDIO_BOOK with code AB, so valueOf and fromCode take different strings.
 */
package com.selsanex.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.utils.LogUtils;

public enum Format {

    /**
     * Each constant pairs a code with a string resource; every code in this list is distinct, so
     * fromCode can match at most one constant.
     */
    AUDIO_BOOK("AB", R.string.audio_book),
    BOOK("BK", R.string.book),
    BOOK_CD("BOOK_CD", R.string.book_cd),
    CD("CD", R.string.cd),
    DVD("DVD", R.string.dvd),
    BIG_BK("BIG_BK", R.string.big_bk),
    EBOOK("EBOOK", R.string.ebook),
    /**
     * UNKNOWN has its own code, UK; fromCode returns null, not UNKNOWN, for codes missing from
     * this list.
     */
    UNKNOWN("UK", R.string.unknown),
    BRAILLE("BR", R.string.braille),
    AUDIO_CASSETTE("CS", R.string.audio_cassette),
    GAME_AND_MEDIA("CDROM", R.string.game_and_media),
    ELECTRONIC_JOURNAL("EJ", R.string.electronic_journal),
    ELECTRONIC_RESOURCE("ER", R.string.electronic_resource),
    LARGE_PRINT("LPRINT", R.string.large_print),
    MAGAZINE("MAG", R.string.magazine),
    MAP("MAP", R.string.map),
    TALKING_BOOK("TB", R.string.talking_book),
    VIDEO_CASSETTE("VC", R.string.video_cassette),
    ACTIVITY_KIT("KIT", R.string.kit),
    OTHER("OT", R.string.other),
    ANALOG_DISCS("LP", R.string.analog_discs),
    MUSICAL_NOTATION("MN", R.string.scores_music),
    MUSIC_CD("MUSIC_CD", R.string.music_cd),
    MUSIC_CS("MUSIC_CS", R.string.music_cs),
    MICROFORM("MF", R.string.microform),
    MUSIC_ONLINE("MUSIC_ONLINE", R.string.streaming_audio),
    MP3_CD("MP3_CD", R.string.mp3_cd),
    NEWSPAPER("NEWSPAPER", R.string.newspaper),
    BOARD_BOOK("BOARD_BK", R.string.board_book),
    BOOK_PLUS_CD("BOOK_PCD", R.string.book_plus_cd),
    COMIC_BOOK("COMIC_BK", R.string.comic_book),
    PLAYAWAY_AUDIOBOOK("PLAYAWAY_AUDIOBOOK", R.string.playaway_audiobook),
    SPOKEN_CD("SPOKEN_CD", R.string.spoken_cd),
    BLURAY("BLURAY", R.string.bluray),
    BOOK_CLUB_KIT("BOOK_CLUB_KIT", R.string.book_club_kit),
    VIDEO_DOWNLOAD("VIDEO_DOWNLOAD", R.string.downloadable_video),
    DAISY("DAISY", R.string.daisy),
    PLAYAWAY("PLAYAWAY", R.string.playaway),
    /**
     * Shares its label resource with TALKING_BOOK, so both display the same text.
     */
    RESTRICTED_BOOK_CD("RESTRICTED_BOOK_CD", R.string.talking_book),
    VIDEO_ONLINE("VIDEO_ONLINE", R.string.streaming_video),
    PAPERBACK("PAPERBACK", R.string.paperback),
    WEBSITE("WEBSITE", R.string.website_format),
    PHOTOGRAPH("PHOTOGRAPH", R.string.photographs),
    MIXED_MATERIAL("MIXED_MATERIAL", R.string.mixed_material),
    MANUSCRIPT("MANUSCRIPT", R.string.manuscript),
    FILM("FILM", R.string.film),
    MUSIC_DOWNLOAD("MUSIC_DOWNLOAD", R.string.downloadable_music),
    MANUSCRIPT_MUSIC("MANUSCRIPT_MUSIC", R.string.manuscript_music),
    NONSTANSARD_VIDEO("NONSTANDARD_VIDEO", R.string.non_standard_video),
    PAINTING("PAINTING", R.string.painting_graphic_art),
    SLIDE("SLIDE", R.string.slide_transparency),
    THREE_D_OBJECT("THREE_D_OBJECT", R.string.three_d_object),
    ONLINE_IMAGE("ONLINE_IMAGE", R.string.online_images),
    GRAPHIC_NOVEL("GRAPHIC_NOVEL", R.string.graphic_novel),
    MISC_SOUND_RECORDING("MISC_SOUND_RECORDING", R.string.misc_sound),
    DEVICE("DEVICE", R.string.device),
    VIDEO_GAME("VIDEO_GAME", R.string.video_game),
    TOY("TOY", R.string.toy),
    /**
     * -1 stands for no label, so toString returns an empty string for ANY, and getBitmap gives it
     * the generic image.
     */
    ANY("ANY", -1),
    RESTRICTED_BOOK_MP3("RESTRICTED_BOOK_MP3", R.string.restricted_book_mp3),
    BLURAY_3D("BLURAY_3D", R.string.bluray_3d),
    RESTRICTED_BOOK_CS("RESTRICTED_BOOK_CS", R.string.restricted_book_cs),
    ATLAS("ATLAS", R.string.atlas),
    PRELOADED_EBOOK("PRELOADED_EBOOK", R.string.preloaded_ebook),
    PRINTED_EPHEMERA("PRINTED_EPHEMERA", R.string.printed_ephemera),
    AB_ONLINE("AB_ONLINE", R.string.ab_online),
    PASS("PASS", R.string.pass);

    /**
     * Consulted only by isDownloadable; listing a format here is what makes it count as
     * downloadable, so AUDIO_BOOK reports true.
     */
    private final static Format[] DOWNLOADABLE_RESOURCES = {
            Format.EBOOK,
            Format.WEBSITE,
            Format.MUSIC_DOWNLOAD,
            Format.VIDEO_DOWNLOAD,
            Format.AUDIO_BOOK,
            Format.ELECTRONIC_JOURNAL,
            Format.ELECTRONIC_RESOURCE,
            Format.MUSIC_ONLINE,
            Format.ONLINE_IMAGE,
            Format.VIDEO_ONLINE,
            Format.AB_ONLINE
    };

    private String code;
    private int resId;

    Format(String code, int resId){
        this.code = code;
        this.resId = resId;
    }

    public String getCode(){
        return code;
    }

    @Override
    public String toString(){
        String resValue = "";
        if ( resId != -1)
         resValue = ApplicationManager.getInstance().getContext().getString(resId);
        return resValue;
    }

    /**
     * Decodes a new Bitmap from resources on every call, with no caching. Several formats share a
     * drawable, such as BOOK_CD and AUDIO_BOOK, which both use img_def_cd, and every format not
     * named in a case falls to img_def_other.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap;
        Context context = ApplicationManager.getInstance().getContext();
        switch ( this ){
            case BLURAY:
            case DVD:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_dvd);
                break;
            case CD:
            case MP3_CD:
            case MUSIC_CD:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_music_cd);
                break;
            case EBOOK:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_ebook);
                break;
            case BOOK_CD:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_cd);
                break;
            case BOOK:
            case BOARD_BOOK:
            case PLAYAWAY_AUDIOBOOK:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_book);
                break;
            case AUDIO_BOOK:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_cd);
                break;
            case ELECTRONIC_JOURNAL:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_journal_eformat);
                break;
            case LARGE_PRINT:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_largeprint);
                break;
            case GAME_AND_MEDIA:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_games);
                break;
            case MAGAZINE:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_journal);
                break;
            case DEVICE:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_device);
                break;
            default:
                bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.img_def_other);
                break;
        }
        return bitmap;
    }

    public static Format fromCode(String code) {

        // Uses String.equals on the stored code, so matching is case-sensitive, and a null or
        // unknown code matches nothing.
        for (Format format: Format.values())
            if (format.getCode().equals(code))
                return format;

        // Logs and returns null when nothing matches, so callers must handle a null Format.
        LogUtils.d("Format null, code: " + code);
        return null;
    }

    /**
     * A linear scan over the eleven entries of DOWNLOADABLE_RESOURCES that stops at the first
     * equal constant.
     */
    public boolean isDownloadable() {
        boolean isDownloadable = false;
        for ( Format format: DOWNLOADABLE_RESOURCES){
            if ( this.equals( format) ){
                isDownloadable = true;
                break;
            }
        }
        return isDownloadable;
    }
}
