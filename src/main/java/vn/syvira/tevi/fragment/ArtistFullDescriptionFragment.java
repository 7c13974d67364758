/*
 * Shows an artist's full name, birthday, nation and description, with a cancel button whose click
 * goes to the presenter. The artist travels as a JSON string in the fragment arguments:
 * newInstance writes it and createPresenter parses it back into the presenter. When a new view
 * state starts, the presenter is notified, and displayArtist writes into text views that only
 * exist once onViewCreated has bound them.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.presenter.ArtistFullDescriptionPresenter;
import vn.syvira.tevi.view.ArtistFullDescriptionView;

public class ArtistFullDescriptionFragment
        extends BaseFragment<ArtistFullDescriptionView, ArtistFullDescriptionPresenter>
        implements ArtistFullDescriptionView, View.OnClickListener {
    private static final String ARG_ARTIST = "artist";

    private ImageButton btnCancel;
    private TextView tvArtistName;
    private TextView tvBirthday;
    private TextView tvNation;
    private TextView tvDescription;


    /**
     * Serializes the artist with the shared Gson instance and stores it under ARG_ARTIST, so the
     * arguments alone are enough to rebuild the fragment and its presenter.
     */
    public static ArtistFullDescriptionFragment newInstance(Artist artist) {
        Bundle args = new Bundle();
        args.putString(ARG_ARTIST, TeviApplication.GSON.toJson(artist));

        ArtistFullDescriptionFragment fragment = new ArtistFullDescriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_artist_detail_full_description;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnCancel = (ImageButton) view.findViewById(R.id.artist_detail_full_description_btnCancel);
        btnCancel.setOnClickListener(this);

        tvArtistName = (TextView) view.findViewById(R.id.artist_detail_info_tvArtistName);
        tvBirthday = (TextView) view.findViewById(R.id.artist_detail_info_tvBirthday);
        tvNation = (TextView) view.findViewById(R.id.artist_detail_info_tvNation);
        tvDescription = (TextView) view.findViewById(R.id.artist_detail_full_description_tvDescription);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void displayArtist(Artist artist) {
        tvArtistName.setText(artist.fullname);
        tvBirthday.setText(artist.birthday);
        tvNation.setText(artist.nation);
        tvDescription.setText(artist.description);
    }

    @NonNull
    @Override
    public ArtistFullDescriptionPresenter createPresenter() {
        // Parses a fresh Artist from the arguments, so the presenter holds a copy rather than the
        // object given to newInstance; this needs the fragment to have been created through
        // newInstance.
        String data = getArguments().getString(ARG_ARTIST);
        return new ArtistFullDescriptionPresenter(TeviApplication.GSON.fromJson(data, Artist.class));
    }

    @Override
    public void onClick(View v) {
        // The cancel button is the only view registered with this listener, and its click is
        // reported to the presenter as onTitleClicked.
        switch (v.getId()){
            case R.id.artist_detail_full_description_btnCancel:
                getPresenter().onTitleClicked();
                break;
        }
    }
}
