package pellabex.android.solah.sys.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base fragment of the solah screens, shown inside a SolahActivity.
 */
public class SolahFragment extends Fragment {
}
