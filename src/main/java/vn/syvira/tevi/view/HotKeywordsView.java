/*
 * DataView with one added call that displays a list of TopKeywordEnt items.
 */
package vn.syvira.tevi.view;

import java.util.List;

import vn.syvira.tevi.model.TopKeywordEnt;

public interface HotKeywordsView extends DataView {

    void displayHotKeywords(List<TopKeywordEnt> hotKeywords);
}
