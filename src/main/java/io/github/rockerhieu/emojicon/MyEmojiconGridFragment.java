/*
 * Shows each WxPeople entry as a text cell in a GridView and hands the tapped entry to a listener.
 * The adapter holds only the emoji strings, and the click maps the position straight back into
 * WxPeople.DATA. Grid and data stay aligned because both are indexed the same way.
 */
package io.github.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.cyrofen.cams.R;

import io.github.rockerhieu.emojicon.emoji.Emojicon;
import io.github.rockerhieu.emojicon.emoji.WxPeople;

/**
 * One page of the WeChat-style emoji (WxPeople). A tap goes to the nearest enclosing fragment, or else the
 * activity, that implements OnEmojiconClickedListener.
 */
public class MyEmojiconGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.emojicon_grid, container, false);
        // Copied in DATA order, so grid position i is DATA[i].
        String[] emojis = new String[WxPeople.DATA.length];
        for (int i = 0; i < emojis.length; i++) {
            emojis[i] = WxPeople.DATA[i].getEmoji();
        }
        gridView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.emojicon_item, emojis));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The activity is the fallback, so it must implement OnEmojiconClickedListener
                // whenever no ancestor fragment does; otherwise the cast below fails.
                Object listener = getActivity();
                for (Fragment f = getParentFragment(); f != null; f = f.getParentFragment()) {
                    if (f instanceof OnEmojiconClickedListener) {
                        listener = f;
                        break;
                    }
                }
                ((OnEmojiconClickedListener) listener).onEmojiconClicked(WxPeople.DATA[position]);
            }
        });
        return gridView;
    }
}
