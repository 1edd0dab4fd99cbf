/*
 * Shows the music library as six swipeable tabs, loading them only once reading external storage
 * is allowed on API 21 and up. onCreateView inflates rootView and then checks the permission. If
 * it is granted, the fragment loads at once. If a rationale is wanted, a Snackbar asks the user
 * first. Otherwise the permission is requested straight away, and the grant callback loads later.
 * Loading posts setUpUI through a Handler, and setUpUI builds the pager and ties the tab strip to
 * it. Every step after inflation reads rootView, so onCreateView must have set it first.
 */
package com.cysalia.musicfree.MyMusicFragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalia.musicfree.CustomUI.ZoomOutPageTransformer;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.permissions.Bobo;
import com.cysalia.musicfree.permissions.PermissionCallback;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class Fragment_Main_Classical extends Fragment {
    ViewPager viewPager;
    TabLayout tabLayout;
    View rootView;

    AdapterForMyMusicFragment adapterForMainFragment;


    /**
     * The Bundle is empty, so the fragment reads no arguments.
     */
    public static Fragment_Main_Classical newInstance() {
        Fragment_Main_Classical fragment = new Fragment_Main_Classical();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.content_main_classical, container, false);
        // Below API 21 the UI loads at once with no permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkPermissionAndThenLoad();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            loadEverything();
        }
        return rootView;
    }

    private void checkPermissionAndThenLoad() {
        // When Bobo.checkPermission reports the permission as held, the tabs load at once; the two
        // other branches load only through permissionReadstorageCallback.
        if (Bobo.checkPermission(READ_EXTERNAL_STORAGE)) {

            loadEverything();
        } else if (Bobo.shouldShowRequestPermissionRationale(
                getActivity(), READ_EXTERNAL_STORAGE)) {
            // The indefinite Snackbar stays until the user taps OK, and only then is the
            // permission requested.
            Snackbar.make(rootView, "Bobo will need to read external storage to display songs on your device.", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bobo.askForPermission(getActivity(), READ_EXTERNAL_STORAGE, permissionReadstorageCallback);
                }
            }).show();
        } else {
            Bobo.askForPermission(getActivity(), READ_EXTERNAL_STORAGE, permissionReadstorageCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void loadEverything() {

        // The no-argument Handler posts to the looper of the calling thread, and a delay of 0
        // still defers setUpUI until after the current message, such as onCreateView, has
        // returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                runnable.run();
            }
        }, 0);
    }

    Runnable runnable = new Runnable() {
        public void run() {
            setUpUI();
        }
    };

    public void setUpUI() {
        viewPager = (ViewPager) rootView.findViewById(R.id.main_viewPager);

        if (viewPager != null) {
            setupViewPager(viewPager);
            // The limit equals the page count (six), so every tab's fragment stays alive while off
            // screen; getAdapter is non-null because setupViewPager has just set it.
            viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
        }

        tabLayout = (TabLayout) rootView.findViewById(R.id.main_tabs);
        // Links the tab strip to the pager, so selecting a tab changes the page and swiping a page
        // moves the selection.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Pages are nested fragments owned by this fragment's child manager; the order of the
        // addFragment calls is the tab order, from songs through to folder.
        adapterForMainFragment = new AdapterForMyMusicFragment(getChildFragmentManager());
        adapterForMainFragment.addFragment(new FragmentAllSongs(), getString(R.string.songs));
        adapterForMainFragment.addFragment(new FragmentAlbums(), getString(R.string.albums));
        adapterForMainFragment.addFragment(new FragmentArtists(), getString(R.string.artists));
        adapterForMainFragment.addFragment(new FragmentGenres(), getString(R.string.genres));
        adapterForMainFragment.addFragment(new FragmentMyPlaylists(), getString(R.string.playlist));
        adapterForMainFragment.addFragment(new FragmentFolders(), getString(R.string.folder));

        viewPager.setAdapter(adapterForMainFragment);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    /**
     * On refusal nothing loads, so the inflated layout stays without pages or tabs.
     */
    final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadEverything();
        }

        @Override
        public void permissionRefused() {

        }
    };


    int tabPosition;


}
