/*
 * Loads the list of available languages from language.xml and tracks the current one. create
 * builds a Language for each entry and picks the current language. changeLanguage moves the
 * default flag so the new language loads its strings, and getValue forwards key lookups to the
 * current language.
 */
package com.braverex.sync.interfaces.language;

import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.util.ArrayList;

public class LanguageManager {
    private ArrayList<Language> languageList;
    private Language currentLanguage = null;

    public LanguageManager() {
        this.create();
    }

    public int getCount() {
        return this.languageList.size();
    }

    public Language getLanguage(int index) {
        return this.languageList.get(index);
    }

    public String getValue(String key) {
        if (this.currentLanguage == null) {
            // The empty string comes back only when no language was chosen. Unknown keys come back
            // from Language as NULL.
            return "";
        }
        return this.currentLanguage.getValue(key);
    }

    public ArrayList<String> getLanguageList() {
        ArrayList<String> temp = new ArrayList<String>();
        for (Language language : this.languageList) {
            temp.add(language.getValue());
        }
        return temp;
    }

    public void changeLanguage(Language lang) {
        // Compares by reference, so re-selecting the current language changes nothing.
        if (this.currentLanguage == lang) {
            return;
        }

        if (this.currentLanguage != null) {
            this.currentLanguage.setDefault(false);
        }
        this.currentLanguage = lang;
        // Setting the default flag is what triggers loading the language's string file. A null
        // lang throws NullPointerException here.
        this.currentLanguage.setDefault(true);
    }

    public Language getCurrentLanguage() {
        return this.currentLanguage;
    }

    private void create() {
        this.languageList = new ArrayList<Language>();
        Xml xml = FileManager.loadXmlFromHome("language/language.xml");
        // Without the file, the list stays empty and currentLanguage stays null.
        if (xml == null) {
            return;
        }
        Xml xmlTemp = xml.getChild("language");
        while (xmlTemp != null) {
            Language language = new Language(xmlTemp);
            this.languageList.add(language);
            // When several entries are marked default, the last one wins.
            if (language.isDefault()) {
                this.currentLanguage = language;
            }
            xmlTemp = xmlTemp.getNext("language");
        }
        if (this.currentLanguage == null) {
            this.currentLanguage = this.languageList.get(0);
        }
    }
}
