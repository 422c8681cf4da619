/*
 * Describes one exercise as a single wide row that holds every field any exercise kind could need:
 * a word with audio and hint, four options with an answer, four pictures with four audios, three
 * Ateso and five English match words, two comparison audios and a sentence-construction pair.
 * Section and category ids group the rows. Room maps each private field to the column named in its
 * @ColumnInfo and reaches it through the getter and setter named after the field, so renaming a
 * field means renaming both accessors too. Nothing here checks the fields or links them to one
 * another.
 */
package com.drameto.learn_ateso.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One workbook exercise, a row of the `workbook` table. The columns are declared in the order
 * WorkBookDao_Impl binds them; exerciseID is the primary key.
 */
@Entity(tableName = "workbook")
public class WorkBook {
    /**
     * No autoGenerate, so each exercise's id must be set before insert, and two rows with one
     * exerciseID share the key.
     */
    @PrimaryKey
    @ColumnInfo(name = "exerciseID")
    private int exerciseID;

    @ColumnInfo(name = "ateso_word")
    private String atesoWord;

    /**
     * audio and hint belong to the main word, separate from the per-picture and per-match audio
     * columns below.
     */
    @ColumnInfo(name = "audio")
    private String audio;

    @ColumnInfo(name = "hint")
    private String hint;

    /**
     * The four options are separate columns rather than a list, so a fifth option would mean a new
     * column, getter, setter and schema change.
     */
    @ColumnInfo(name = "opt_1")
    private String opt_1;

    @ColumnInfo(name = "opt_2")
    private String opt_2;

    @ColumnInfo(name = "opt_3")
    private String opt_3;

    @ColumnInfo(name = "opt_4")
    private String opt_4;

    /**
     * answer is free text; nothing here ties it to one of opt_1 to opt_4.
     */
    @ColumnInfo(name = "answer")
    private String answer;

    /**
     * Each pic_nameN pairs with pic_audioN only by its number; changing one set without the other
     * breaks that pairing.
     */
    @ColumnInfo(name = "pic_name1")
    private String pic_name1;

    @ColumnInfo(name = "pic_name2")
    private String pic_name2;

    @ColumnInfo(name = "pic_name3")
    private String pic_name3;

    @ColumnInfo(name = "pic_name4")
    private String pic_name4;

    /**
     * pic_audio1 to pic_audio4 are separate from the word's own audio column.
     */
    @ColumnInfo(name = "pic_audio1")
    private String pic_audio1;

    @ColumnInfo(name = "pic_audio2")
    private String pic_audio2;

    @ColumnInfo(name = "pic_audio3")
    private String pic_audio3;

    @ColumnInfo(name = "pic_audio4")
    private String pic_audio4;

    /**
     * english_word sits apart from the five English match columns and is mapped under its own
     * name.
     */
    @ColumnInfo(name = "english_word")
    private String english_word;

    @ColumnInfo(name = "saved_audio")
    private String saved_audio;

    /**
     * Three Ateso match words with three audios sit beside five English match words, so code that
     * pairs them cannot assume one English word for each Ateso word.
     */
    @ColumnInfo(name = "ateso_word_match1")
    private String awordMatch1;

    @ColumnInfo(name = "ateso_word_match2")
    private String awordMatch2;

    @ColumnInfo(name = "ateso_word_match3")
    private String awordMatch3;

    @ColumnInfo(name = "ateso_word_match_audio1")
    private String awordMatchAudio1;

    @ColumnInfo(name = "ateso_word_match_audio2")
    private String awordMatchAudio2;

    @ColumnInfo(name = "ateso_word_match_audio3")
    private String awordMatchAudio3;

    /**
     * engWordMatch1 to engWordMatch5 map to eng_word_match1 to eng_word_match5; the field and
     * column prefixes differ, so search by the column name when reading SQL.
     */
    @ColumnInfo(name = "eng_word_match1")
    private String engWordMatch1;

    @ColumnInfo(name = "eng_word_match2")
    private String engWordMatch2;

    @ColumnInfo(name = "eng_word_match3")
    private String engWordMatch3;

    @ColumnInfo(name = "eng_word_match4")
    private String engWordMatch4;

    @ColumnInfo(name = "eng_word_match5")
    private String engWordMatch5;

    /**
     * The fields spell out atesoComparisonAudio while the columns use the shorter
     * a_comparison_audio prefix.
     */
    @ColumnInfo(name = "a_comparison_audio1")
    private String atesoComparisonAudio1;

    @ColumnInfo(name = "a_comparison_audio2")
    private String atesoComparisonAudio2;

    /**
     * sentConstPhrase and sentConstAns are stored as whole strings; nothing here splits the phrase
     * into parts.
     */
    @ColumnInfo(name = "sent_const_phrase")
    private String sentConstPhrase;

    @ColumnInfo(name = "sent_const_ans")
    private String sentConstAns;

    @ColumnInfo(name = "exercise_name")
    private String exercise_name;

    /**
     * Section and category ids are plain ints with no foreign key declared, so Room does not check
     * that a matching section or category exists; left unset they are 0.
     */
    @ColumnInfo(name = "section_id")
    private int workBookSectionId;

    @ColumnInfo(name = "category_id")
    private int workBookCategoryId;

    /** Returns the exercise's id (primary key). */
    public int getExerciseID() {
        return exerciseID;
    }

    /** Sets the exercise's id (primary key). */
    public void setExerciseID(int exerciseID) {
        // Changing the id changes which row this object addresses on the next write.
        this.exerciseID = exerciseID;
    }

    /** Returns the Ateso word. */
    public String getAtesoWord() {
        return atesoWord;
    }

    /** Sets the Ateso word. */
    public void setAtesoWord(String atesoWord) {
        // Stored as given, with no trimming or null check; every String setter here works the same
        // way.
        this.atesoWord = atesoWord;
    }

    /** Returns the word's audio file name. */
    public String getAudio() {
        return audio;
    }

    /** Sets the word's audio file name. */
    public void setAudio(String audio) {
        this.audio = audio;
    }

    /** Returns the exercise's hint. */
    public String getHint() {
        // May be null when the exercise has no hint, since a String column allows NULL.
        return hint;
    }

    /** Sets the exercise's hint. */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /** Returns the first answer option. */
    public String getOpt_1() {
        // Getters return the stored value directly, so a NULL column comes back as null and
        // callers that display it must handle that.
        return opt_1;
    }

    /** Sets the first answer option. */
    public void setOpt_1(String opt_1) {
        this.opt_1 = opt_1;
    }

    /** Returns the second answer option. */
    public String getOpt_2() {
        return opt_2;
    }

    /** Sets the second answer option. */
    public void setOpt_2(String opt_2) {
        this.opt_2 = opt_2;
    }

    /** Returns the third answer option. */
    public String getOpt_3() {
        return opt_3;
    }

    /** Sets the third answer option. */
    public void setOpt_3(String opt_3) {
        this.opt_3 = opt_3;
    }

    /** Returns the fourth answer option. */
    public String getOpt_4() {
        return opt_4;
    }

    /** Sets the fourth answer option. */
    public void setOpt_4(String opt_4) {
        this.opt_4 = opt_4;
    }

    /** Returns the right answer. */
    public String getAnswer() {
        return answer;
    }

    /** Sets the right answer. */
    public void setAnswer(String answer) {
        // The answer is plain text; how it is compared with an option, and whether case matters,
        // is up to the caller.
        this.answer = answer;
    }

    /** Returns the first picture's file name. */
    public String getPic_name1() {
        return pic_name1;
    }

    /** Sets the first picture's file name. */
    public void setPic_name1(String pic_name1) {
        this.pic_name1 = pic_name1;
    }

    /** Returns the second picture's file name. */
    public String getPic_name2() {
        return pic_name2;
    }

    /** Sets the second picture's file name. */
    public void setPic_name2(String pic_name2) {
        this.pic_name2 = pic_name2;
    }

    /** Returns the third picture's file name. */
    public String getPic_name3() {
        return pic_name3;
    }

    /** Sets the third picture's file name. */
    public void setPic_name3(String pic_name3) {
        this.pic_name3 = pic_name3;
    }

    /** Returns the fourth picture's file name. */
    public String getPic_name4() {
        return pic_name4;
    }

    /** Sets the fourth picture's file name. */
    public void setPic_name4(String pic_name4) {
        this.pic_name4 = pic_name4;
    }

    /** Returns the first picture's audio file name. */
    public String getPic_audio1() {
        return pic_audio1;
    }

    /** Sets the first picture's audio file name. */
    public void setPic_audio1(String pic_audio1) {
        this.pic_audio1 = pic_audio1;
    }

    /** Returns the second picture's audio file name. */
    public String getPic_audio2() {
        return pic_audio2;
    }

    /** Sets the second picture's audio file name. */
    public void setPic_audio2(String pic_audio2) {
        this.pic_audio2 = pic_audio2;
    }

    /** Returns the third picture's audio file name. */
    public String getPic_audio3() {
        return pic_audio3;
    }

    /** Sets the third picture's audio file name. */
    public void setPic_audio3(String pic_audio3) {
        this.pic_audio3 = pic_audio3;
    }

    /** Returns the fourth picture's audio file name. */
    public String getPic_audio4() {
        // The fourth picture audio pairs with getPic_name4 by number only.
        return pic_audio4;
    }

    /** Sets the fourth picture's audio file name. */
    public void setPic_audio4(String pic_audio4) {
        this.pic_audio4 = pic_audio4;
    }

    /** Returns the English word. */
    public String getEnglish_word() {
        return english_word;
    }

    /** Sets the English word. */
    public void setEnglish_word(String english_word) {
        this.english_word = english_word;
    }

    /** Returns the learner's saved recording. */
    public String getSaved_audio() {
        return saved_audio;
    }

    /** Sets the learner's saved recording. */
    public void setSaved_audio(String saved_audio) {
        // Overwrites the previous value; only one saved recording per exercise fits in the row.
        this.saved_audio = saved_audio;
    }

    /** Returns the first Ateso word to match. */
    public String getAwordMatch1() {
        return awordMatch1;
    }

    /** Sets the first Ateso word to match. */
    public void setAwordMatch1(String awordMatch1) {
        // Setting a match word without its audio, or the other way round, leaves the pair half
        // filled; nothing here keeps them together.
        this.awordMatch1 = awordMatch1;
    }

    /** Returns the second Ateso word to match. */
    public String getAwordMatch2() {
        return awordMatch2;
    }

    /** Sets the second Ateso word to match. */
    public void setAwordMatch2(String awordMatch2) {
        this.awordMatch2 = awordMatch2;
    }

    /** Returns the third Ateso word to match. */
    public String getAwordMatch3() {
        return awordMatch3;
    }

    /** Sets the third Ateso word to match. */
    public void setAwordMatch3(String awordMatch3) {
        this.awordMatch3 = awordMatch3;
    }

    /** Returns the first Ateso match word's audio. */
    public String getAwordMatchAudio1() {
        return awordMatchAudio1;
    }

    /** Sets the first Ateso match word's audio. */
    public void setAwordMatchAudio1(String awordMatchAudio1) {
        this.awordMatchAudio1 = awordMatchAudio1;
    }

    /** Returns the second Ateso match word's audio. */
    public String getAwordMatchAudio2() {
        return awordMatchAudio2;
    }

    /** Sets the second Ateso match word's audio. */
    public void setAwordMatchAudio2(String awordMatchAudio2) {
        this.awordMatchAudio2 = awordMatchAudio2;
    }

    /** Returns the third Ateso match word's audio. */
    public String getAwordMatchAudio3() {
        return awordMatchAudio3;
    }

    /** Sets the third Ateso match word's audio. */
    public void setAwordMatchAudio3(String awordMatchAudio3) {
        this.awordMatchAudio3 = awordMatchAudio3;
    }

    /** Returns the first English word to match. */
    public String getEngWordMatch1() {
        return engWordMatch1;
    }

    /** Sets the first English word to match. */
    public void setEngWordMatch1(String engWordMatch1) {
        this.engWordMatch1 = engWordMatch1;
    }

    /** Returns the second English word to match. */
    public String getEngWordMatch2() {
        return engWordMatch2;
    }

    /** Sets the second English word to match. */
    public void setEngWordMatch2(String engWordMatch2) {
        this.engWordMatch2 = engWordMatch2;
    }

    /** Returns the third English word to match. */
    public String getEngWordMatch3() {
        return engWordMatch3;
    }

    /** Sets the third English word to match. */
    public void setEngWordMatch3(String engWordMatch3) {
        this.engWordMatch3 = engWordMatch3;
    }

    /** Returns the fourth English word to match. */
    public String getEngWordMatch4() {
        return engWordMatch4;
    }

    /** Sets the fourth English word to match. */
    public void setEngWordMatch4(String engWordMatch4) {
        this.engWordMatch4 = engWordMatch4;
    }

    /** Returns the fifth English word to match. */
    public String getEngWordMatch5() {
        return engWordMatch5;
    }

    /** Sets the fifth English word to match. */
    public void setEngWordMatch5(String engWordMatch5) {
        // Fifth and last English match slot; there is no fifth Ateso match slot to go with it.
        this.engWordMatch5 = engWordMatch5;
    }

    /** Returns the first Ateso comparison audio. */
    public String getAtesoComparisonAudio1() {
        return atesoComparisonAudio1;
    }

    /** Sets the first Ateso comparison audio. */
    public void setAtesoComparisonAudio1(String atesoComparisonAudio1) {
        this.atesoComparisonAudio1 = atesoComparisonAudio1;
    }

    /** Returns the second Ateso comparison audio. */
    public String getAtesoComparisonAudio2() {
        return atesoComparisonAudio2;
    }

    /** Sets the second Ateso comparison audio. */
    public void setAtesoComparisonAudio2(String atesoComparisonAudio2) {
        // Only two comparison audios exist, so a third would need a new column.
        this.atesoComparisonAudio2 = atesoComparisonAudio2;
    }

    /** Returns the sentence-construction phrase. */
    public String getSentConstPhrase() {
        return sentConstPhrase;
    }

    /** Sets the sentence-construction phrase. */
    public void setSentConstPhrase(String sentConstPhrase) {
        this.sentConstPhrase = sentConstPhrase;
    }

    /** Returns the sentence-construction answer. */
    public String getSentConstAns() {
        // Returned exactly as stored; comparing it with a learner's answer is left to the caller.
        return sentConstAns;
    }

    /** Sets the sentence-construction answer. */
    public void setSentConstAns(String sentConstAns) {
        this.sentConstAns = sentConstAns;
    }

    /** Returns the exercise's name. */
    public String getExercise_name() {
        return exercise_name;
    }

    /** Sets the exercise's name. */
    public void setExercise_name(String exercise_name) {
        this.exercise_name = exercise_name;
    }

    /** Returns the workbook section's id. */
    public int getWorkBookSectionId() {
        return workBookSectionId;
    }

    /** Sets the workbook section's id. */
    public void setWorkBookSectionId(int workBookSectionId) {
        // Accepts any int, including 0 and negatives; nothing checks it against existing sections.
        this.workBookSectionId = workBookSectionId;
    }

    /** Returns the workbook category's id. */
    public int getWorkBookCategoryId() {
        return workBookCategoryId;
    }

    /** Sets the workbook category's id. */
    public void setWorkBookCategoryId(int workBookCategoryId) {
        // As with the section id, any int is accepted and no category row is checked.
        this.workBookCategoryId = workBookCategoryId;
    }
}
