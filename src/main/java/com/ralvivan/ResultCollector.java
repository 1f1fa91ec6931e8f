/*
 * EntryList visitor that appends each entry it is given to the supplied Vector, in visit order,
 * returning 0 for each.
 */
package com.ralvivan;

import java.util.Vector;

class ResultCollector implements EntryList.Visitor {
    private final EntryList owner;
    private final Vector results;

    ResultCollector(EntryList owner, Vector results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public int accept(EntryList.Entry reportItems) {
        this.results.addElement(reportItems);
        return 0;
    }
}
