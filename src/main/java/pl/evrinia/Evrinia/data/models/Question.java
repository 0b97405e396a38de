/*
 * Holds one question row plus helpers that interpret its stored strings for display. The paragraph
 * helper formats text through a string resource. The media helpers decide whether there is a file,
 * whether it is a video, and where its local copy lives under the app's files directory. getCodex
 * replaces a null codex with an empty string. QuestionDao reads and writes the raw fields through
 * the plain getters and setters, using getMediaUrl for the media column.
 */
package pl.evrinia.Evrinia.data.models;

import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

import java.io.File;
import java.util.Locale;

import pl.evrinia.Evrinia.R;

/**
 * Exam question. examCategory 1 is the basic part (yes/no), 2 the specialist part (ABC); complete
 * is 1 once the media file is downloaded.
 */
@Entity(nameInDb = "questions")
public class Question {

    @Id
    @Property(nameInDb = "id")
    private Long id;

    @Property(nameInDb = "question")
    private String question;

    @Property(nameInDb = "explain")
    private String explain;

    @Property(nameInDb = "codex")
    private String codex;

    @Property(nameInDb = "paragraph")
    private String paragraph;

    @Property(nameInDb = "media")
    private String media;

    /**
     * examCategory, points and complete are primitives, so their columns are NOT NULL and a newly
     * constructed Question has 0 in each.
     */
    @Property(nameInDb = "exam_category")
    private int examCategory;

    @Property(nameInDb = "points")
    private int points;

    @Property(nameInDb = "complete")
    private int complete;

    public Question() {
    }

    public Question(Long id, String question, String explain, String codex, String paragraph, String media,
                    int examCategory, int points, int complete) {
        this.id = id;
        this.question = question;
        this.explain = explain;
        this.codex = codex;
        this.paragraph = paragraph;
        this.media = media;
        this.examCategory = examCategory;
        this.points = points;
        this.complete = complete;
    }

    /**
     * Formatted paragraph, or "" when there is none.
     */
    public String getParagraph(Context context) {
        // Null and empty both count as none; any other value is passed as the format argument of
        // the question_paragraph_format string.
        return TextUtils.isEmpty(paragraph) ? "" : context.getString(R.string.question_paragraph_format, paragraph);
    }

    public boolean hasMedia() {
        return !TextUtils.isEmpty(media);
    }

    public boolean hasVideo() {
        // Only the ending of the name is checked, without regard to case: "clip.MP4" counts as a
        // video, "clip.mov" does not. Locale.ROOT keeps the lowercasing independent of the device
        // language.
        return hasMedia() && media.toLowerCase(Locale.ROOT).endsWith(".mp4");
    }

    /**
     * Local copy of the media file, or null when the question has no media.
     */
    public File getFile(Context context) {
        // The media value is used as a path relative to getFilesDir, so "a.jpg" becomes
        // filesDir/a.jpg; whether that file exists is not checked.
        return hasMedia() ? new File(context.getFilesDir(), media) : null;
    }

    /**
     * File name of the media on the server.
     */
    public String getMediaUrl() {
        return media;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getCodex() {
        // Never returns null, which also decides what QuestionDao writes for this column.
        return codex != null ? codex : "";
    }

    public void setCodex(String codex) {
        this.codex = codex;
    }

    public String getParagraph() {
        return paragraph;
    }

    public void setParagraph(String paragraph) {
        this.paragraph = paragraph;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public int getExamCategory() {
        return examCategory;
    }

    public void setExamCategory(int examCategory) {
        this.examCategory = examCategory;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }
}
