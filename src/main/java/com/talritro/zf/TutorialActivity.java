/*
 * Runs a three-page full-screen tutorial in a ViewPager, with a row of dot indicators and Skip and
 * Next buttons. The layouts array fixes the page count, and the adapter, the dots and the
 * last-page test all read it. Selecting a page highlights its dot and relabels Next. Next steps
 * forward until past the last page, then, like Skip, opens MainTabActivity and finishes this
 * screen. Back is swallowed, so the buttons are the only way out.
 */
package com.talritro.zf;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talritro.zf.base.BaseActivity;
import com.talritro.zf.common.FullScreenUtils;
import com.talritro.zf.common.Prefs;

public class TutorialActivity extends BaseActivity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button btnSkip, btnNext;
    private TextView[] dots;
    private PagerAdapter pagerAdapter;
    /**
     * Page layouts in display order; its length is the page count for the adapter, the dots and
     * the last-page check.
     */
    private int[] layouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 전체화면 설정
        FullScreenUtils.enableFullScreen(this);
        setContentView(R.layout.activity_tutorial);

        initViews();
        // Must run after initViews, because addBottomDots and the adapter read layouts and
        // dotsLayout.
        setupTutorial();
        setupClickListeners();
    }

    private void initViews() {
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);

        // layouts of all intro sliders
        layouts = new int[] { R.layout.page1, R.layout.page2, R.layout.page3 };
    }

    private void setupTutorial() {
        // adding bottom dots
        addBottomDots(0);

        // making notification bar transparent
        changeStatusBarColor();

        pagerAdapter = new PagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    private void setupClickListeners() {
        btnSkip.setOnClickListener(view -> {
            // 버튼 클릭 애니메이션
            animateButton(btnSkip);

            // Skip stores false under "nosee_tuto" before leaving.
            Prefs.putBoolean("nosee_tuto", false);

            moveMainPage();
        });

        btnNext.setOnClickListener(view -> {
            // 버튼 클릭 애니메이션
            animateButton(btnNext);

            // The target is the current index plus one. On the last page (index 2 of 3), this
            // gives 3, which equals layouts.length, so the main screen opens instead.
            int current = getItem(+1);
            if (current < layouts.length) {
                viewPager.setCurrentItem(current, true); // smooth scroll을 활성화
            } else {
                moveMainPage();
            }
        });
    }

    private void animateButton(Button button) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(button, "scaleX", 1.0f, 0.95f);
        scaleX.setDuration(100);
        scaleX.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator scaleXBack = ObjectAnimator.ofFloat(button, "scaleX", 0.95f, 1.0f);
        scaleXBack.setDuration(100);
        scaleXBack.setInterpolator(new DecelerateInterpolator());

        scaleX.start();
        // Both animators start together; the 100 ms delay makes the restore begin as the press
        // ends, giving a 200 ms squeeze to 95% width and back.
        scaleXBack.setStartDelay(100);
        scaleXBack.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen mode is reapplied on resume and whenever the window regains focus below, so
        // it holds after returning from other windows.
        FullScreenUtils.enableFullScreen(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            FullScreenUtils.enableFullScreen(this);
        }
    }

    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];

        // 부드러운 색상 팔레트
        int[] colorsActive = {
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white)
        };
        int[] colorsInactive = {
                getResources().getColor(R.color.tutorial_dot_inactive),
                getResources().getColor(R.color.tutorial_dot_inactive),
                getResources().getColor(R.color.tutorial_dot_inactive)
        };

        // Clears previous dots so repeated calls do not stack extra indicators.
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText("●");
            dots[i].setTextSize(16);
            // Every dot starts inactive; updateDots then marks the current page.
            dots[i].setTextColor(colorsInactive[0]);

            // 도트 간 간격 조정
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(8, 0, 8, 0);
            dots[i].setLayoutParams(params);

            dotsLayout.addView(dots[i]);
        }

        // updateDots indexes into dots, so it runs only when at least one dot exists.
        if (dots.length > 0) {
            updateDots(currentPage);
        }
    }

    private void updateDots(int currentPage) {
        for (int i = 0; i < dots.length; i++) {
            // The current dot turns white, at 18sp, and grows from 0.8 to 1.2 scale. Every other
            // dot is set to 16sp and animated from 1.2 back to 1.0.
            if (i == currentPage) {
                dots[i].setTextColor(getResources().getColor(R.color.white));
                dots[i].setTextSize(18);

                // 활성 도트에 애니메이션 효과
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(dots[i], "scaleX", 0.8f, 1.2f);
                scaleX.setDuration(200);
                scaleX.start();

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(dots[i], "scaleY", 0.8f, 1.2f);
                scaleY.setDuration(200);
                scaleY.start();
            } else {
                dots[i].setTextColor(getResources().getColor(R.color.tutorial_dot_inactive));
                dots[i].setTextSize(16);

                // 비활성 도트는 크기 원복
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(dots[i], "scaleX", 1.2f, 1.0f);
                scaleX.setDuration(200);
                scaleX.start();

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(dots[i], "scaleY", 1.2f, 1.0f);
                scaleY.setDuration(200);
                scaleY.start();
            }
        }
    }

    /**
     * When a page is selected
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            updateDots(position);

            // changing the next button text
            if (position == layouts.length - 1) {
                // last page
                btnNext.setText(getString(R.string.start));
                // Both branches reveal Skip with a 300 ms fade only if it is hidden, so a visible
                // button is not re-faded on every page change.
                if (btnSkip.getVisibility() != View.VISIBLE) {
                    btnSkip.setVisibility(View.VISIBLE);
                    // 애니메이션으로 점진적으로 나타나게
                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(btnSkip, "alpha", 0f, 1f);
                    fadeIn.setDuration(300);
                    fadeIn.start();
                }
            } else {
                // still pages are left
                btnNext.setText(getString(R.string.next));
                if (btnSkip.getVisibility() != View.VISIBLE) {
                    btnSkip.setVisibility(View.VISIBLE);
                    // 애니메이션으로 점진적으로 나타나게
                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(btnSkip, "alpha", 0f, 1f);
                    fadeIn.setDuration(300);
                    fadeIn.start();
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * View pager adapter
     */
    public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private LayoutInflater layoutInflater;

        public PagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // inflate is called with attachToRoot false and the view is added to the container
            // manually. The returned view is the page key that isViewFromObject compares by
            // identity.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);

            ImageView imageView = view.findViewById(R.id.toturial_gif);

            if (imageView != null) {
                loadTutorialImage(imageView, position);
            }

            container.addView(view);

            return view;
        }

        private void loadTutorialImage(ImageView imageView, int position) {
            int[] tutorialGifs = {R.drawable.tuto1, R.drawable.tuto2, R.drawable.tuto3};

            // Pages 0–2 get their own drawable, with the intro image as placeholder and error
            // fallback; any higher position shows the intro image alone.
            if (position < tutorialGifs.length) {
                Glide.with(getApplicationContext())
                        .load(tutorialGifs[position])
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.intro)
                        .error(R.drawable.intro)
                        .into(imageView);
            } else {
                Glide.with(getApplicationContext())
                        .load(R.drawable.intro)
                        .into(imageView);
            }
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removes exactly the view returned by instantiateItem for this position.
            container.removeView(view);
        }
    }

    private int getItem(int i) {
        // Returns an offset from the current page; it is not clamped, so callers check it against
        // layouts.length.
        return viewPager.getCurrentItem() + i;
    }

    private void moveMainPage() {
        startActivity(new Intent(this, MainTabActivity.class));
        // 부드러운 전환 애니메이션
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Making notification bar transparent
     */
    private void changeStatusBarColor() {
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws system bar backgrounds, so
        // this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // 뒤로가기 버튼 비활성화
    @Override
    public void onBackPressed() {
        // 튜토리얼 중에는 뒤로가기 방지
    }
}
