/*
 * Event object carrying one keyword string, stored as passed.
 */
package vn.syvira.tevi.model.eventbus;

public class SearchKeywordEvent {
    public String keyword;

    public SearchKeywordEvent(String keyword) {
        this.keyword = keyword;
    }
}
