/*
 * Shows the game's worlds as swipeable pages and lets the player pick a level inside one. The
 * outer fragment hosts a ViewPager whose adapter builds one WorldFragment per world, updates four
 * page-indicator dots and writes the current page into Game.WORLD_SELECTED. Each time the outer
 * fragment resumes, it totals the stars from all worlds, unblocks worlds whose star threshold is
 * met, and refreshes the coin and star counters. Each WorldFragment fetches the shared GameEntity
 * on resume and fills in level stars, lock images, scores and the world lock overlay. Tapping a
 * level writes Game.LEVEL_SELECTED and opens InfoLevelDialog. The static txtCoins field is shared
 * with the nested WorldFragment, so an unlock made on a page can refresh the coin count on the
 * outer screen.
 */
package com.galvivik.scratch.animal.quiz.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvivik.lib.AdsSelector;
import com.galvivik.scratch.animal.quiz.MenuActivity;
import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.dialog.InfoLevelDialog;
import com.galvivik.scratch.animal.quiz.dialog.UnlockLevelDialog;
import com.galvivik.scratch.animal.quiz.interfaces.GameEntityListener;
import com.galvivik.scratch.animal.quiz.interfaces.GameScoreListener;
import com.galvivik.scratch.animal.quiz.model.GameEntity;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.model.WorldEntity;
import com.galvivik.scratch.animal.quiz.utils.AutoResizeTextViewStroke;
import com.galvivik.scratch.animal.quiz.utils.Game;
import com.galvivik.scratch.animal.quiz.utils.Utils;

/**
 * Fragment with a pager showing the game worlds.
 */
public class WorldsFragment extends Fragment {

    public static final String TAG = "WorldsFragment";
    /**
     * The {@link FragmentPagerAdapter} that will provide
     * fragments for each of the worlds.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Inflated root of the outer screen. getStars() looks up the star counter views through it, so
     * it must be set before any star callback runs.
     */
    private View rootView;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Four page-indicator dots, one per pager position 0 to 3. onPageSelected shows exactly one of
     * them as selected.
     */
    private ImageView imgDot0;
    private ImageView imgDot1;
    private ImageView imgDot2;
    private ImageView imgDot3;
    /**
     * Static so the nested static WorldFragment can reach it from the unlock dialog callback. It
     * refers to the coin view of the most recently created outer view.
     */
    private static TextView txtCoins;
    /**
     * Written by the star-total callback in onResume and read by the game-entity callback that
     * follows it to decide which worlds to unblock.
     */
    private int starsAllWorlds;

    public WorldsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_game, container, false);

        imgDot0 = rootView.findViewById(R.id.imgDot0);
        imgDot1 = rootView.findViewById(R.id.imgDot1);
        imgDot2 = rootView.findViewById(R.id.imgDot2);
        imgDot3 = rootView.findViewById(R.id.imgDot3);

        txtCoins = rootView.findViewById(R.id.txtCoins);

        // One font from assets is used for both title layers. The top layer gets a 14-pixel dark
        // outline and the bottom layer a 16-pixel white one, which draws a double outline.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/carterone.ttf");
        AutoResizeTextViewStroke txtUp = rootView.findViewById(R.id.txtTitleUp);
        txtUp.setTypeface(font);
        txtUp.setOutline(14);
        txtUp.setOutlineColor(getResources().getColor(R.color.palette_dark));
        AutoResizeTextViewStroke txtBottom = rootView.findViewById(R.id.txtTitleBottom);
        txtBottom.setTypeface(font);
        txtBottom.setOutline(16);
        txtBottom.setOutlineColor(getResources().getColor(R.color.white));

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = rootView.findViewById(R.id.pager);
        // The adapter is attached before the page listener is set. onPageSelected is not called
        // for the first page, so Game.WORLD_SELECTED and the dots keep their existing values until
        // the user swipes.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Stores the zero-based page index. WorldFragment numbers its world from 1, so
                // page 0 is world 1.
                Game.WORLD_SELECTED = i;

                // Only positions 0 to 3 have a case. Any other position changes
                // Game.WORLD_SELECTED but leaves the dots as they were.
                switch (i) {
                    case 0:
                        imgDot0.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_select));
                        imgDot1.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot2.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot3.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        break;
                    case 1:
                        imgDot0.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot1.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_select));
                        imgDot2.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot3.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        break;
                    case 2:
                        imgDot0.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot1.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot2.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_select));
                        imgDot3.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        break;
                    case 3:
                        imgDot0.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot1.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot2.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot3.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_select));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Fills the overall star counter as soon as the view exists. onResume refreshes it again
        // through reloadWorldsFragment.
        getStars();

        // Shows the banner in this screen's view. onResume resumes it and onDestroy tears it down.
        AdsSelector.getInstance().showBannerFromFragment(getActivity(), rootView);

        return rootView;
    }

    /**
     * Asks Utils for the star total across all worlds and shows it against a fixed maximum. For
     * example, 20 stars gives "20/36 ". The lyStars container stays hidden until this callback has
     * delivered a value.
     */
    private void getStars() {
        Utils.calculateGameStars(getActivity().getApplicationContext(), new GameScoreListener() {
            @Override
            public void onGameScoreGot(Integer starsGot) {

                ((TextView) rootView.findViewById(R.id.txtStars)).setText(starsGot + "/36 ");
                rootView.findViewById(R.id.lyStars).setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner shown in onCreateView.
        AdsSelector.getInstance().destroyBanner(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        AdsSelector.getInstance().resumeBanner(getActivity());

        try {
            // Recomputes the total stars into starsAllWorlds before the unlock check below reads
            // it. If the calculation throws, the activity is replaced by a fresh MenuActivity.
            Utils.calculateGameStars(getActivity(), new GameScoreListener() {
                @Override
                public void onGameScoreGot(Integer starsGot) {

                    starsAllWorlds = starsGot;

                }
            });
        } catch (Exception e) {
            getActivity().startActivity(new Intent(getActivity(), MenuActivity.class));
            getActivity().finish();
        }


        // Unblocks worlds by threshold. If the total is at or above UNLOCK_WORLD_STARS[1] (or
        // [2]), worlds at indices 1 and 2 are opened. If it is only at or above [0], just index 1
        // is opened. Index 3 is not changed here, and a world that is already unblocked is never
        // blocked again.
        Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {

                if (starsAllWorlds >= Game.UNLOCK_WORLD_STARS[2]) {
                    gameEntity.worldEntityList[2].setBlock(false);
                    gameEntity.worldEntityList[1].setBlock(false);
                } else if (starsAllWorlds >= Game.UNLOCK_WORLD_STARS[1]) {
                    gameEntity.worldEntityList[2].setBlock(false);
                    gameEntity.worldEntityList[1].setBlock(false);
                } else if (starsAllWorlds >= Game.UNLOCK_WORLD_STARS[0]) {
                    gameEntity.worldEntityList[1].setBlock(false);
                }

                // Refreshes coins and stars once the world states are settled.
                reloadWorldsFragment();

            }
        });


    }


    /**
     * Refreshes the coin counter through the shared txtCoins view and requests a new star total.
     */
    public void reloadWorldsFragment() {

        Utils.setCoins(txtCoins, getActivity());

        getStars();


    }

    /**
     * Creates a new WorldFragment for each pager position, so page p shows world p + 1.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    WorldFragment worldFragment = new WorldFragment();
                    worldFragment.setWorldNumber(1);
                    return worldFragment;
                case 1:
                    WorldFragment worldFragment2 = new WorldFragment();
                    worldFragment2.setWorldNumber(2);
                    return worldFragment2;
                case 2:
                    WorldFragment worldFragment3 = new WorldFragment();
                    worldFragment3.setWorldNumber(3);
                    return worldFragment3;
                case 3:
                    WorldFragment worldFragment4 = new WorldFragment();
                    worldFragment4.setWorldNumber(4);
                    return worldFragment4;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return Game.SIZE_GAME_WORLDS;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Pages have no title text; the dot images mark the current page instead.
            return "";
        }
    }


    /**
     * Shows the levels, stars and scores of one world.
     */
    public static class WorldFragment extends Fragment implements View.OnClickListener {

        /**
         * One-based world number. It stays 0 until setWorldNumber is called, and loadFragment
         * treats 0 as 1.
         */
        private int sectionNumber = 0;
        private View rootView;

        public WorldFragment() {
        }

        /**
         * Must be called before the fragment is shown, because onCreateView reads the number for
         * the title and loadFragment uses it to index the world list.
         */
        public void setWorldNumber(int section) {
            sectionNumber = section;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // A page the system rebuilds after a rotation gets its number back from the saved state.
            if (savedInstanceState != null) sectionNumber = savedInstanceState.getInt("sectionNumber");
            // Each inflate creates fresh lock images and stars, so setBlocked starts from the
            // layout's default state every time.
            rootView = inflater.inflate(R.layout.fragment_worlds, container, false);

            TextView textView = rootView.findViewById(R.id.txtWorld);

            textView.setText(getActivity().getString(R.string.world) + " " + sectionNumber);

            // All six level tiles share this fragment's onClick, which tells them apart by view
            // id.
            rootView.findViewById(R.id.lySubWorld1).setOnClickListener(this);
            rootView.findViewById(R.id.lySubWorld2).setOnClickListener(this);
            rootView.findViewById(R.id.lySubWorld3).setOnClickListener(this);
            rootView.findViewById(R.id.lySubWorld4).setOnClickListener(this);
            rootView.findViewById(R.id.lySubWorld5).setOnClickListener(this);
            rootView.findViewById(R.id.lySubWorld6).setOnClickListener(this);

            // Only the first four level titles get the layered styling.
            setNumbersColors(rootView.findViewById(R.id.txtTitleUp1), rootView.findViewById(R.id.txtTitleBottom1), rootView.findViewById(R.id.txtTitleShadow1));
            setNumbersColors(rootView.findViewById(R.id.txtTitleUp2), rootView.findViewById(R.id.txtTitleBottom2), rootView.findViewById(R.id.txtTitleShadow2));
            setNumbersColors(rootView.findViewById(R.id.txtTitleUp3), rootView.findViewById(R.id.txtTitleBottom3), rootView.findViewById(R.id.txtTitleShadow3));
            setNumbersColors(rootView.findViewById(R.id.txtTitleUp4), rootView.findViewById(R.id.txtTitleBottom4), rootView.findViewById(R.id.txtTitleShadow4));

            return rootView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Keeps the world number across recreation, because a fragment that the system
            // rebuilds goes through the empty constructor and does not call setWorldNumber.
            outState.putInt("sectionNumber", sectionNumber);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Reloads the world from the game entity every time the page resumes, so changes made
            // in the dialogs appear when the user returns.
            loadFragment();

        }

        public void loadFragment() {

            // Numbers above the world count are skipped, and the page keeps its inflated defaults.
            if (sectionNumber <= Game.SIZE_GAME_WORLDS) {

                Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
                    @Override
                    public void onGameEntityGot(GameEntity gameEntity) {

                        // A page whose number was never set (0) is shown as world 1.
                        if (sectionNumber - 1 < 0) {
                            sectionNumber = 1;
                        }

                        // Converts the one-based world number to its index in the entity list. For
                        // example, world 3 reads worldEntityList[2].
                        final WorldEntity world = gameEntity.worldEntityList[sectionNumber - 1];

                        // Rebinds the unlock button on every load, so the dialog always receives
                        // the world object from the latest fetch.
                        rootView.findViewById(R.id.btnUnlock).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                UnlockLevelDialog unlockLevelDialog = new UnlockLevelDialog();
                                unlockLevelDialog.setCancelable(true);
                                unlockLevelDialog.setParams(world, new UnlockLevelDialog.OnCloseDialogUnlockListener() {
                                    @Override
                                    public void onReloadWorld() {
                                        // After an unlock, this page reloads from the game entity
                                        // and the outer coin counter is refreshed through the
                                        // shared static view.
                                        loadFragment();

                                        Utils.setCoins(txtCoins, getActivity());
                                    }
                                });
                                unlockLevelDialog.show(getActivity().getSupportFragmentManager(), "unlockLevelDialog");

                            }
                        });

                        // Level stars and lock images are applied before the score counters and
                        // the world lock overlay are filled in.
                        setLevels(world);

                        ((TextView) rootView.findViewById(R.id.txtWorldScore)).setText(Integer.toString(Utils.worldScore(world)));

                        ((TextView) rootView.findViewById(R.id.txtLogosCompletedWorld)).setText(Integer.toString(Utils.worldLogosCompleted(world)));

                        ((TextView) rootView.findViewById(R.id.txtLogosFailedWorld)).setText(Integer.toString(Utils.worldLogosFailed(world)));


                        // A blocked world shows an overlay with the stars it needs. World n reads
                        // UNLOCK_WORLD_STARS[n - 2], so world 2 uses index 0 and world 4 uses
                        // index 2. This assumes only worlds 2 and above can be blocked.
                        if (world.isBlock()) {

                            ((TextView) rootView.findViewById(R.id.txtStarsNeeded)).setText(Integer.toString(Game.UNLOCK_WORLD_STARS[sectionNumber - 2]));

                            rootView.findViewById(R.id.ly_world_block).setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.ly_world_block).setVisibility(View.GONE);

                        }

                    }
                });
            }
        }

        /**
         * Styles one level number as three stacked text layers with the same font: a thin white
         * outline on top, a thicker blue outline below, and a shadow six pixels wider in
         * semi-transparent black. The negative line spacing pulls the lines of each layer closer
         * together.
         */
        private void setNumbersColors(AutoResizeTextViewStroke txtUp, AutoResizeTextViewStroke txtBottom, AutoResizeTextViewStroke txtShadow) {
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/carterone.ttf");

            txtUp.setTypeface(font);
            txtUp.setOutline((int) getActivity().getResources().getDimension(R.dimen.small));
            txtUp.setOutlineColor(getResources().getColor(R.color.white));
            txtUp.setLineSpacing(-30, 1);

            txtBottom.setTypeface(font);
            txtBottom.setOutline((int) getActivity().getResources().getDimension(R.dimen.medium));
            txtBottom.setOutlineColor(getResources().getColor(R.color.palette_blue));
            txtBottom.setLineSpacing(-30, 1);

            txtShadow.setTypeface(font);
            txtShadow.setOutline(((int) getActivity().getResources().getDimension(R.dimen.medium))+6);
            txtShadow.setOutlineColor(Color.parseColor("#55000000"));
            txtShadow.setLineSpacing(-30, 1);
        }

        /**
         * Walks the world's levels and fills the matching views by index. Level 0 has no lock
         * image, so it is never shown as locked, and any index past 5 is ignored.
         */
        public void setLevels(WorldEntity world) {
            for (int i = 0; i < world.levelEntityList.length; i++) {

                switch (i) {
                    case 0:
                        setStars(rootView.findViewById(R.id.imgStar1_1), rootView.findViewById(R.id.imgStar1_2), rootView.findViewById(R.id.imgStar1_3), world.levelEntityList[i].stars);
                        break;
                    case 1:
                        setBlocked(world.levelEntityList[i], R.id.imgBlock2);
                        setStars(rootView.findViewById(R.id.imgStar2_1), rootView.findViewById(R.id.imgStar2_2), rootView.findViewById(R.id.imgStar2_3), world.levelEntityList[i].stars);
                        break;
                    case 2:
                        setBlocked(world.levelEntityList[i], R.id.imgBlock3);
                        setStars(rootView.findViewById(R.id.imgStar3_1), rootView.findViewById(R.id.imgStar3_2), rootView.findViewById(R.id.imgStar3_3), world.levelEntityList[i].stars);
                        break;
                    case 3:
                        setBlocked(world.levelEntityList[i], R.id.imgBlock4);
                        setStars(rootView.findViewById(R.id.imgStar4_1), rootView.findViewById(R.id.imgStar4_2), rootView.findViewById(R.id.imgStar4_3), world.levelEntityList[i].stars);
                        break;
                    case 4:
                        setBlocked(world.levelEntityList[i], R.id.imgBlock5);
                        setStars(rootView.findViewById(R.id.imgStar5_1), rootView.findViewById(R.id.imgStar5_2), rootView.findViewById(R.id.imgStar5_3), world.levelEntityList[i].stars);
                        break;
                    case 5:
                        setBlocked(world.levelEntityList[i], R.id.imgBlock6);
                        setStars(rootView.findViewById(R.id.imgStar6_1), rootView.findViewById(R.id.imgStar6_2), rootView.findViewById(R.id.imgStar6_3), world.levelEntityList[i].stars);
                        break;
                }
            }
        }

        /**
         * Hides the lock image of a level that is not blocked. It never makes the image visible,
         * so a lock stays shown only as long as the freshly inflated layout shows it.
         */
        public void setBlocked(LevelEntity level, int viewId) {
            if (!level.isBlock()) {
                rootView.findViewById(viewId).setVisibility(View.GONE);
            }
        }

        /**
         * Lights as many stars as the level earned, in left-to-right order. For example, 2 lights
         * the first two and turns off the third. Any value other than 1, 2 or 3 turns all three
         * off.
         */
        private void setStars(View img1, View img2, View img3, int levelStars) {
            ImageView imgStar1 = (ImageView) img1;
            ImageView imgStar2 = (ImageView) img2;
            ImageView imgStar3 = (ImageView) img3;

            switch (levelStars) {
                case 1:
                    imgStar1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    imgStar2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    imgStar3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    break;
                case 2:
                    imgStar1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    imgStar2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    imgStar3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    break;
                case 3:
                    imgStar1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    imgStar2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    imgStar3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    break;
                default:
                    imgStar1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    imgStar2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    imgStar3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // Maps the tapped tile to a zero-based level index, from lySubWorld1 (0) to
            // lySubWorld6 (5). An id not listed leaves the previous selection in place.
            switch (view.getId()) {
                case R.id.lySubWorld1:
                    Game.LEVEL_SELECTED = 0;
                    break;
                case R.id.lySubWorld2:
                    Game.LEVEL_SELECTED = 1;
                    break;
                case R.id.lySubWorld3:
                    Game.LEVEL_SELECTED = 2;
                    break;
                case R.id.lySubWorld4:
                    Game.LEVEL_SELECTED = 3;
                    break;
                case R.id.lySubWorld5:
                    Game.LEVEL_SELECTED = 4;
                    break;
                case R.id.lySubWorld6:
                    Game.LEVEL_SELECTED = 5;
                    break;
            }

            // Opens the level info dialog after Game.LEVEL_SELECTED has been written. The dialog
            // receives no parameters here.
            InfoLevelDialog infoLevelDialog = new InfoLevelDialog();
            infoLevelDialog.setCancelable(true);
            infoLevelDialog.show(getActivity().getSupportFragmentManager(), "infoLevelDialog");
        }
    }
}
