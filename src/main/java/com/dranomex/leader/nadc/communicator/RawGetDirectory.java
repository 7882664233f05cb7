/*
 * Holds one answer's directory count and items, and turns each item into a Directory model.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Directory;

import java.util.List;

public class RawGetDirectory extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<DirectoryItem> RECORDITEMS;

    public static class DirectoryItem {
        public long id; // код
        public long pid; // код родительского элемента
        public String alias; // код в строчном формате
        public String title_ru; // наименование русское
        public String title_en; // наименование английское
        public String trash; // признак удаления/неудаления

        public Directory toDirectory() {
            // The Directory is created with id, pid, alias and the Russian title under "RU", then
            // receives the English title under "EN".
            Directory directory = new Directory("RU", id, pid, alias, title_ru);
            directory.setTitle(title_en, "EN");
            return directory;
        }
    }
}
