package io.github.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrofen.cams.R;

/**
 * The emoji panel of the we-media comment box: the WxPeople page and a backspace key. The backspace goes to the
 * parent fragment if it implements OnEmojiconBackspaceClickedListener, or else the activity.
 */
public class EmojiconsWeMediaFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /** Emoji are drawn by the system font either way, so useSystemDefault changes nothing here. */
    public static EmojiconsWeMediaFragment newInstance(boolean useSystemDefault) {
        return new EmojiconsWeMediaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicons_we_media, container, false);
        view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object listener = getParentFragment() instanceof OnEmojiconBackspaceClickedListener ? getParentFragment() : getActivity();
                ((OnEmojiconBackspaceClickedListener) listener).onEmojiconBackspaceClicked(v);
            }
        });
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.emojis_pager, new MyEmojiconGridFragment()).commit();
        }
        return view;
    }
}
