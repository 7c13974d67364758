/*
 * Discover screen data: a list of genres and a list of top keywords, both null until set.
 */
package vn.syvira.tevi.model;

import java.util.List;

public class DiscoverPageEnt {

    public List<Genre> genreList;
    public List<TopKeywordEnt> topKeywordList;
}
