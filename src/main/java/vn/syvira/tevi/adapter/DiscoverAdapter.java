/*
 * Builds a sectioned, three-column discover list for a RecyclerView from a DiscoverPageEnt and
 * turns taps into DiscoverListener callbacks. There is one section per DiscoverHeaderType, in enum
 * order. Section 0 holds top-keyword rows followed by a primary-genre row, and each later section
 * lists the child genres of one genreList entry. View types are DiscoverRowType ordinals, which
 * onCreateViewHolder maps back to a holder. The adapter itself is the click listener for every
 * clickable view, and onClick routes by view id using the tags set during binding.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.GenreThreeColumnViewHolder;
import vn.syvira.tevi.adapter.viewholder.PrimaryGenresViewHolder;
import vn.syvira.tevi.adapter.viewholder.TextWithIconLeftRightViewHolder;
import vn.syvira.tevi.adapter.viewholder.TopKeywordsHeaderViewHolder;
import vn.syvira.tevi.adapter.viewholder.TopKeywordsThreeColumnViewHolder;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.DiscoverPageEnt;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.model.TopKeywordEnt;

/**
 * Sections come from the library base class, so getSectionCount, getItemCount, getHeaderViewType
 * and getItemViewType must agree for every section index.
 */
public class DiscoverAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    /**
     * Ordinals are used as RecyclerView view types and decoded with values()[viewType], so both
     * sides stay consistent if entries are reordered.
     */
    public enum DiscoverRowType {
        ROW_TOP_KEYWORDS_HEADER,
        ROW_TOP_KEYWORDS_ITEM,
        ROW_GENRES,
        ROW_HEADER,
        ROW_GENRE_ITEM
    }

    /**
     * Section i is values()[i], and sections 1 to 4 read genreList at index i - 1, so reordering
     * these entries changes which genres appear under which title.
     */
    public enum DiscoverHeaderType {
        TOP_KEYWORDS_HEADER(DiscoverRowType.ROW_TOP_KEYWORDS_HEADER), // must be the first index
        SHORT_FILM_HEADER(DiscoverRowType.ROW_HEADER),
        TVSHOW_HEADER(DiscoverRowType.ROW_HEADER),
        RELAX_HEADER(DiscoverRowType.ROW_HEADER),
        FILM_HEADER(DiscoverRowType.ROW_HEADER);

        private DiscoverRowType rowType;

        DiscoverHeaderType(DiscoverRowType rowType) {
            this.rowType = rowType;
        }

        public DiscoverRowType getRowType() {
            return rowType;
        }
    }

    /**
     * Keyword and child-genre taps pass model objects, while primary-genre taps pass only the id
     * from Constants.PrimaryGenre.
     */
    public interface DiscoverListener {
        void onTopKeywordClicked(TopKeywordEnt topKeyword);
        void onPrimaryGenreClicked(String genreId);
        void onChildGenreClicked(Genre genre);
    }

    /**
     * The number of items packed into one row. Row counts and the item indexes bound to a row are
     * both derived from it.
     */
    private static final int COLUMN_SPAN_COUNT = 3;

    /**
     * Held only while attached and cleared on detach.
     */
    private RecyclerView recyclerView;
    private DiscoverPageEnt data;
    private DiscoverListener listener;

    public DiscoverPageEnt getData() {
        return data;
    }

    /**
     * Does not notify the RecyclerView, so new data appears only after the caller triggers a
     * refresh.
     */
    public void setData(DiscoverPageEnt data) {
        this.data = data;
    }

    public void setDiscoverListener(DiscoverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * With no data there are no sections, so the per-section methods that dereference data are not
     * reached through the section count.
     */
    @Override
    public int getSectionCount() {
        return (data != null) ? DiscoverHeaderType.values().length : 0;
    }

    /**
     * Returns rows, not items, and each row holds up to three items.
     */
    @Override
    public int getItemCount(int section) {
        int count = 0;
        DiscoverHeaderType headerType = DiscoverHeaderType.values()[section];

        switch (headerType) {
            case TOP_KEYWORDS_HEADER:
                // The float divisor avoids integer division: 7 keywords give 7 / 3.0 = 2.33,
                // rounded up to 3 keyword rows, plus 1 for the trailing primary-genre row, for 4
                // rows. An empty keyword list still yields that one primary-genre row.
                count = (int) Math.ceil(data.topKeywordList.size() / (1.0f * COLUMN_SPAN_COUNT)) + 1;
                break;
            // Assumes genreList has at least four entries in section order. For example, 5 child
            // genres give ceil(5 / 3.0) = 2 rows.
            case SHORT_FILM_HEADER:
            case TVSHOW_HEADER:
            case RELAX_HEADER:
            case FILM_HEADER:
                // minus 1 because the first index is TOP_KEYWORDS_HEADER
                count = (int) Math.ceil(data.genreList.get(section - 1).childGenres.size() / (1.0f * COLUMN_SPAN_COUNT));
                break;
        }

        return count;
    }

    /**
     * The TOP_KEYWORDS_HEADER section uses its own header row type, and the other four share
     * ROW_HEADER.
     */
    @Override
    public int getHeaderViewType(int section) {
        DiscoverHeaderType headerType = DiscoverHeaderType.values()[section];
        return headerType.getRowType().ordinal();
    }

    /**
     * Starts as ROW_GENRE_ITEM so any section not matched below still gets a genre row.
     */
    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        DiscoverRowType rowType = DiscoverRowType.ROW_GENRE_ITEM;
        DiscoverHeaderType headerType = DiscoverHeaderType.values()[section];

        switch (headerType) {
            case TOP_KEYWORDS_HEADER:
                // Only the last row of section 0 is the primary-genre row. With 4 rows, relative
                // position 3 is ROW_GENRES and positions 0 to 2 are keyword rows.
                if (relativePosition == (getItemCount(section) - 1)) {
                    rowType = DiscoverRowType.ROW_GENRES;
                } else {
                    rowType = DiscoverRowType.ROW_TOP_KEYWORDS_ITEM;
                }
                break;
            case SHORT_FILM_HEADER:
            case TVSHOW_HEADER:
            case RELAX_HEADER:
                rowType = DiscoverRowType.ROW_GENRE_ITEM;
                break;
            case FILM_HEADER:
                rowType = DiscoverRowType.ROW_GENRE_ITEM;
                break;
        }

        return rowType.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // viewType is an ordinal produced by getHeaderViewType or getItemViewType.
        DiscoverRowType rowType = DiscoverRowType.values()[viewType];

        switch (rowType) {
            case ROW_TOP_KEYWORDS_HEADER:
                holder = new TopKeywordsHeaderViewHolder(inflater.inflate(R.layout.layout_top_keywords_header, parent, false));
                break;
            case ROW_TOP_KEYWORDS_ITEM:
                TopKeywordsThreeColumnViewHolder topKeywordHolder = new TopKeywordsThreeColumnViewHolder(inflater.inflate(R.layout.layout_top_keyword_three_column_row_item, parent, false));
                // Click listeners are attached once, when the holder is created, not on every
                // bind. Each button's per-row data comes from the tag set in onBindViewHolder.
                topKeywordHolder.btnKeyword1.setOnClickListener(this);
                topKeywordHolder.btnKeyword2.setOnClickListener(this);
                topKeywordHolder.btnKeyword3.setOnClickListener(this);
                holder = topKeywordHolder;
                break;
            case ROW_GENRES:
                PrimaryGenresViewHolder primaryGenresViewHolder = new PrimaryGenresViewHolder(inflater.inflate(R.layout.layout_primary_genres, parent, false));
                primaryGenresViewHolder.tvShortFilm.setOnClickListener(this);
                primaryGenresViewHolder.tvTVShow.setOnClickListener(this);
                primaryGenresViewHolder.tvEntertainment.setOnClickListener(this);
                primaryGenresViewHolder.tvFilm.setOnClickListener(this);
                holder = primaryGenresViewHolder;
                break;
            case ROW_HEADER:
                TextWithIconLeftRightViewHolder headerHolder = new TextWithIconLeftRightViewHolder(inflater.inflate(R.layout.layout_text_with_icon_left_right_padding_top, parent, false));
                // Clears all four compound drawables on the title, so genre section headers show
                // text without icons.
                headerHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Header taps go to onClick's rootView case, which reads the primary genre tag
                // set in onBindHeaderViewHolder.
                headerHolder.itemView.setOnClickListener(this);
                holder = headerHolder;
                break;
            case ROW_GENRE_ITEM:
            default:
                GenreThreeColumnViewHolder genreViewHolder = new GenreThreeColumnViewHolder(inflater.inflate(R.layout.layout_genre_three_column_row_item, parent, false));
                genreViewHolder.btnGenre1.setOnClickListener(this);
                genreViewHolder.btnGenre2.setOnClickListener(this);
                genreViewHolder.btnGenre3.setOnClickListener(this);
                holder = genreViewHolder;
                break;
        }

        return holder;
    }

    /**
     * The TOP_KEYWORDS_HEADER holder needs no binding. The other headers get a title, a top margin
     * and a tag holding an index.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder h, int section) {
        // Section 1 gives index 0. onClick reads this tag as an index into
        // Constants.PrimaryGenre.values(), so the header order decides which genre id a header tap
        // sends.
        int primaryGenreOrdinal = section - 1;
        DiscoverHeaderType headerType = DiscoverHeaderType.values()[section];
        switch (headerType) {
            case TOP_KEYWORDS_HEADER:
                break;
            case SHORT_FILM_HEADER:
            case TVSHOW_HEADER:
            case RELAX_HEADER:
            case FILM_HEADER:
                TextWithIconLeftRightViewHolder holder = (TextWithIconLeftRightViewHolder) h;
                // Holders are recycled across sections. Each branch therefore sets topMargin
                // explicitly, either the normal padding for SHORT_FILM_HEADER or 0 for the others,
                // so a reused holder does not keep another header's margin.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

                if (headerType == DiscoverHeaderType.SHORT_FILM_HEADER) {
                    params.topMargin = (int) holder.itemView.getResources().getDimension(R.dimen.padding_normal);
                    holder.itemView.setLayoutParams(params);
                    holder.tvTitle.setText(R.string.shortfilm);
                    holder.itemView.setTag(primaryGenreOrdinal);
                } else if (headerType == DiscoverHeaderType.TVSHOW_HEADER) {
                    params.topMargin = 0;
                    holder.itemView.setLayoutParams(params);
                    holder.tvTitle.setText(R.string.tv_show);
                    holder.itemView.setTag(primaryGenreOrdinal);
                } else if (headerType == DiscoverHeaderType.RELAX_HEADER) {
                    params.topMargin = 0;
                    holder.itemView.setLayoutParams(params);
                    holder.tvTitle.setText(R.string.entertainment);
                    holder.itemView.setTag(primaryGenreOrdinal);
                } else if (headerType == DiscoverHeaderType.FILM_HEADER) {
                    params.topMargin = 0;
                    holder.itemView.setLayoutParams(params);
                    holder.tvTitle.setText(R.string.film);
                    holder.itemView.setTag(primaryGenreOrdinal);
                }
                break;
        }
    }

    /**
     * relativePosition is a row index within the section. Each row shows the items at row*3,
     * row*3+1 and row*3+2.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int section, int relativePosition, int absolutePosition) {
        DiscoverHeaderType headerType = DiscoverHeaderType.values()[section];
        switch (headerType) {
            case TOP_KEYWORDS_HEADER:
                // Skips the trailing primary-genre row, which uses PrimaryGenresViewHolder and has
                // nothing to bind here, so the cast below is only applied to keyword rows.
                if (relativePosition < (getItemCount(section) - 1)) {
                    TopKeywordsThreeColumnViewHolder holder = (TopKeywordsThreeColumnViewHolder) h;

                    // Row 2 covers list indexes 6, 7 and 8. With 7 keywords, only index 6 exists,
                    // so buttons 2 and 3 are hidden.
                    int pos1 = relativePosition * COLUMN_SPAN_COUNT;
                    int pos2 = pos1 + 1;
                    int pos3 = pos2 + 1;

                    if (pos1 < data.topKeywordList.size()) {
                        TopKeywordEnt keyword = data.topKeywordList.get(pos1);
                        holder.btnKeyword1.setVisibility(View.VISIBLE);
                        holder.btnKeyword1.setText(keyword.title);
                        // The tag is the list index, which onClick uses to look up the keyword in
                        // data.topKeywordList.
                        holder.btnKeyword1.setTag(pos1);
                    } else {
                        // INVISIBLE keeps the button's space, so partial rows stay aligned with
                        // the three-column grid. A reused holder has its button hidden again here
                        // even if a previous bind showed it.
                        holder.btnKeyword1.setVisibility(View.INVISIBLE);
                    }

                    if (pos2 < data.topKeywordList.size()) {
                        TopKeywordEnt keyword = data.topKeywordList.get(pos2);
                        holder.btnKeyword2.setVisibility(View.VISIBLE);
                        holder.btnKeyword2.setText(keyword.title);
                        holder.btnKeyword2.setTag(pos2);
                    } else {
                        holder.btnKeyword2.setVisibility(View.INVISIBLE);
                    }

                    if (pos3 < data.topKeywordList.size()) {
                        TopKeywordEnt keyword = data.topKeywordList.get(pos3);
                        holder.btnKeyword3.setVisibility(View.VISIBLE);
                        holder.btnKeyword3.setText(keyword.title);
                        holder.btnKeyword3.setTag(pos3);
                    } else {
                        holder.btnKeyword3.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case SHORT_FILM_HEADER:
            case TVSHOW_HEADER:
            case RELAX_HEADER:
            case FILM_HEADER:
                GenreThreeColumnViewHolder holder = (GenreThreeColumnViewHolder) h;

                int pos1 = relativePosition * COLUMN_SPAN_COUNT;
                int pos2 = pos1 + 1;
                int pos3 = pos2 + 1;

                // Uses headerType.ordinal() - 1, which matches section - 1 from getItemCount
                // because headerType is values()[section].
                List<Genre> childGenres = data.genreList.get(headerType.ordinal() - 1).childGenres;

                if (pos1 < childGenres.size()) {
                    Genre genre = childGenres.get(pos1);
                    holder.btnGenre1.setVisibility(View.VISIBLE);
                    holder.btnGenre1.setText(genre.name);
                    // Genre buttons carry the Genre object itself, so onClick needs no lookup in
                    // data.
                    holder.btnGenre1.setTag(genre);
                } else {
                    holder.btnGenre1.setVisibility(View.INVISIBLE);
                }

                if (pos2 < childGenres.size()) {
                    Genre genre = childGenres.get(pos2);
                    holder.btnGenre2.setVisibility(View.VISIBLE);
                    holder.btnGenre2.setText(genre.name);
                    holder.btnGenre2.setTag(genre);
                } else {
                    holder.btnGenre2.setVisibility(View.INVISIBLE);
                }

                if (pos3 < childGenres.size()) {
                    Genre genre = childGenres.get(pos3);
                    holder.btnGenre3.setVisibility(View.VISIBLE);
                    holder.btnGenre3.setText(genre.name);
                    holder.btnGenre3.setTag(genre);
                } else {
                    holder.btnGenre3.setVisibility(View.INVISIBLE);
                }

                break;
        }
    }

    /**
     * Every clickable view created in onCreateViewHolder lands here and is told apart by its
     * layout id.
     */
    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (listener != null) {
            switch (v.getId()) {
                // Row tagged with the primary genre ordinal
                case R.id.rootView:
                    // The tag is the section index minus one, set in onBindHeaderViewHolder.
                    int position = (Integer) v.getTag();
                    listener.onPrimaryGenreClicked(Constants.PrimaryGenre.values()[position].getGenreId());
                    break;

                // Buttons inside the rows
                case R.id.top_keyword_three_column_btnKeyword1:
                case R.id.top_keyword_three_column_btnKeyword2:
                case R.id.top_keyword_three_column_btnKeyword3:
                    // The tag is the index set at bind time. It is read against the current
                    // data.topKeywordList, so it must still point at the same keyword when the tap
                    // happens.
                    int pos = (Integer) v.getTag();
                    TopKeywordEnt topKeywordEnt = data.topKeywordList.get(pos);
                    listener.onTopKeywordClicked(topKeywordEnt);
                    break;

                // These four fixed views in the primary-genre row send constant genre ids and need
                // no tag.
                case R.id.primary_genres_tvShortFilm:
                    listener.onPrimaryGenreClicked(Constants.PrimaryGenre.SHORT_FILM.getGenreId());
                    break;

                case R.id.primary_genres_tvTVShow:
                    listener.onPrimaryGenreClicked(Constants.PrimaryGenre.TV_SHOW.getGenreId());
                    break;

                case R.id.primary_genres_tvEntertainment:
                    listener.onPrimaryGenreClicked(Constants.PrimaryGenre.ENTERTAINMENT.getGenreId());
                    break;

                case R.id.primary_genres_tvFilm:
                    listener.onPrimaryGenreClicked(Constants.PrimaryGenre.FILM.getGenreId());
                    break;

                case R.id.genre_three_column_btnGenre1:
                case R.id.genre_three_column_btnGenre2:
                case R.id.genre_three_column_btnGenre3:
                    // The Genre stored in the tag at bind time is passed to the listener as is.
                    Genre childGenre = (Genre) v.getTag();
                    listener.onChildGenreClicked(childGenre);
                    break;
            }
        }
    }
}
