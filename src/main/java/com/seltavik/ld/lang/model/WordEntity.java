/*
 * Every field starts at its Java default. The constructors fill only id, name and translation, and
 * everything else comes from setters, so an entity made with new WordEntity(5) has a null name and
 * translation until they are set. getAudioFile is the only derived value, and it depends on both
 * languageId and id having been set.
 */
package com.seltavik.ld.lang.model;

/**
 * A word of masterword, or a header cell of a word grid. The word is its base-language meaning
 * (the constructor's name, or setBaseMeaning); its translation is the target-language meaning
 * (the constructor's third argument, or setMeaning). The example is the third part of the target
 * cell.
 */
public class WordEntity {

    private int id;
    private String wordName;
    private String wordTranslation;
    private int setId;
    private int sample;
    private String image;
    private String phonetic;
    private String example;
    private String baseExample;
    private int languageId;

    /**
     * An empty entity; id and languageId stay 0 until their setters run.
     */
    public WordEntity() {
    }

    public WordEntity(int id) {
        this.id = id;
    }

    public WordEntity(int id, String wordName) {
        this.id = id;
        this.wordName = wordName;
    }

    /**
     * Chains to the two-argument constructor, so id and name are set the same way in both.
     */
    public WordEntity(int id, String wordName, String wordTranslation) {
        this(id, wordName);
        this.wordTranslation = wordTranslation;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWordName() {
        return wordName;
    }

    public void setBaseMeaning(String baseMeaning) {
        this.wordName = baseMeaning;
    }

    public String getWordTranslation() {
        return wordTranslation;
    }

    public void setMeaning(String meaning) {
        this.wordTranslation = meaning;
    }

    public void setSetId(int setId) {
        this.setId = setId;
    }

    public void setSample(int sample) {
        this.sample = sample;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public void setExample(String example) {
        this.example = example;
    }

    /**
     * The word's sound file under <extractionPath>voice/, as the sound packs install it:
     * "<languageId>_<id>.wav" (a cell of LanguageDatabase.getWordMatrix has both).
     */
    public String getAudioFile() {
        // With languageId 3 and id 12 this gives 3_12.wav. If languageId was never set, the name
        // starts with 0_, for example 0_12.wav.
        return languageId + "_" + id + ".wav";
    }

    public void setBaseExample(String baseExample) {
        this.baseExample = baseExample;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }
}
