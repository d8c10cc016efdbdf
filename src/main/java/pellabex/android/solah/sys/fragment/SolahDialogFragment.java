package pellabex.android.solah.sys.fragment;

import androidx.fragment.app.DialogFragment;

/**
 * Base dialog fragment of the solah screens.
 */
public class SolahDialogFragment extends DialogFragment {
}
