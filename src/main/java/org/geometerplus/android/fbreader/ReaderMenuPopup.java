/*
 * Drives the reader's in-book menu: a popup panel with chapter navigation, a page seek bar,
 * bookmark, buy and share buttons, brightness and theme choices, font sizes and a downloadable
 * font list. setPanelInfo must supply the activity and root first, because show_ only builds the
 * panel when an activity is set; runReaderMenu then asks the application to show the popup by ID,
 * and show_ builds the panel, registers the font-download receiver, shows the window and refreshes
 * it through setupReaderMenu. The chapter buttons read and change the chapter index and counts
 * held on the shared FBReaderApp. Font lists arrive from FontPresenter through mFontView, and
 * download progress arrives as broadcasts that replace rows in the adapter. hide_ reverses show_
 * by hiding the window, clearing the active popup, dismissing the share window and unregistering
 * the receiver.
 */
package org.geometerplus.android.fbreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.httprequest.payoperate.PayOperatePresenter;
import com.alvavex.readerlib.modules.font.FontContract;
import com.alvavex.readerlib.modules.font.FontPresenter;
import com.alvavex.readerlib.modules.font.FontService;
import com.alvavex.readerlib.modules.font.adapter.FontAdapter;
import com.alvavex.readerlib.modules.font.bean.FontBean;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.StatisticsUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LastRecordSeekBar;
import com.alvavex.readerlib.view.ShareByBookWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.CancelMenuHelper;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.ui.android.view.AndroidFontUtil;

/**
 * Acts as its own listener for button clicks, for both radio groups (bottom tabs and font sizes)
 * and for taps on theme grid items.
 */
public final class ReaderMenuPopup extends ZLApplication.PopupPanel implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, RecyclerOnItemClickListener<ThemeInfo> {
	public final static String ID = "ReaderMenuPopup";
	final private String TAG = ReaderMenuPopup.class.getName();

	/**
	 * Null until createPanel inflates the layout; runReaderMenu treats a null or GONE window as
	 * hidden.
	 */
	public volatile NavigationWindow myWindow;
	private volatile FBReader myActivity;
	private volatile RelativeLayout myRoot;
	private final FBReaderApp myFBReader;
	/**
	 * True only while the chapter seek bar is being dragged; runReaderMenu resets it before each
	 * show.
	 */
	private volatile boolean myIsInProgress;
	private LastRecordSeekBar mSeekBar;
	private LastRecordSeekBar myThemeSeekBar;
	private RecyclerView myThemeRV;
	private PayOperatePresenter mPayOperatePresenter;
	private ZLIntegerRangeOption option;
	/**
	 * Captured the first time the menu opens and kept afterwards, because it is only assigned
	 * while still null.
	 */
	private ZLTextWordCursor myStartPosition;
	private RadioGroup readerMenuPanelBottomContainer;
	/**
	 * Last font size picked in the size group; it stays zero until a size is picked, and while it
	 * is zero the close statistic in onClick is skipped.
	 */
	private int params;

	//字体
	private FontPresenter mFontPresenter;//字体Presenter
	private RecyclerView mFontRecyclerView;//字体列表
	private FontAdapter mFontAdapter;//字体列表适配器

	//分享
	private ShareByBookWindow mShareByBookWindow;

	/**
	 * Package-private; the panel cannot be built until setPanelInfo has supplied an activity and
	 * root.
	 */
	ReaderMenuPopup(FBReaderApp fbReader) {
		super(fbReader);

		myFBReader = fbReader;
	}

	/**
	 * A new share window is made on each call; hide_ dismisses whichever one is current.
	 */
	public void setPanelInfo(FBReader activity, RelativeLayout root) {
		myActivity = activity;
		myRoot = root;

		mShareByBookWindow = new ShareByBookWindow(activity);
	}

	/**
	 * Does nothing while the window is visible, so repeated taps cannot show it twice.
	 */
	public void runReaderMenu() {
		if (myWindow == null || myWindow.getVisibility() == View.GONE) {
			myIsInProgress = false;
			if (myStartPosition == null) {
				myStartPosition = new ZLTextWordCursor(myFBReader.getTextView().getStartCursor());
			}
			Application.showPopup(ReaderMenuPopup.ID);
		}
	}

	@Override
	protected void update() {
	}

	@Override
	protected void show_() {
		// Without an activity no panel is built, myWindow may stay null, and the show below is
		// skipped.
		if (myActivity != null) {
			createPanel(myActivity, myRoot);
			try {
				// Registration runs on every show and hide_ unregisters each time; any exception
				// is logged and the menu still opens.
				myActivity.registerReceiver(mReceiver, new IntentFilter("ACTION_DOWNLOAD_FONT"));
			} catch (Exception e) {
				YLLog.d(TAG, e.getMessage());
			}
		}

		if (myWindow != null) {
			myWindow.show();
			// Runs after show so the bookmark state, seek bar and button visibility match the
			// current page.
			setupReaderMenu();
		}
	}

	@Override
	public void hide_() {
		if (myWindow != null) {
			myWindow.hide();
		}
		// Runs even when no window exists, so the application no longer treats this popup as
		// active.
		myFBReader.clearActivePopup(this);

		if (myActivity != null) {
			try {
				mShareByBookWindow.dismiss();
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered, for example if hide_ runs twice; the catch only logs it.
				myActivity.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				YLLog.d(TAG, e.getMessage());
			}
		}
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; every button wired in createPanel routes here.
		int id = v.getId();
		if (id == R.id.reader_menu_panel_space) {
			if (readerMenuPanelBottomContainer != null) {
				// Clearing the bottom tabs first fires onCheckedChanged with -1, which collapses
				// the open sub-panel before the window hides.
				readerMenuPanelBottomContainer.clearCheck();
			}
			hide_();
			if (params != 0 && myFBReader.mBookRackInfo != null) {
				StatisticsUtils.wordSizeEvent(RApplication.getInstance(), "final_word",
						RApplication.userID + "",
						String.valueOf(myFBReader.mBookRackInfo.bookId),
						params + "");
			}
		} else if (id == R.id.reader_menu_panel_back) {
			// The back button closes the reader through the cancel-action machinery, not through
			// hide_.
			myFBReader.runCancelAction(CancelMenuHelper.ActionType.close, null);
		} else if (id == R.id.reader_menu_panel_buy) {
			// Paying needs the network; offline, only a toast is shown and the menu stays open.
			if (NetworkUtils.isConnected(v.getContext())) {
				if (myFBReader.mBookRackInfo != null) {
					if (myFBReader.mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
						// For TXT books the current chapter is remembered on the activity before
						// payment starts. A new presenter is made per click.
						myActivity.mNeedDownloadChapter = myFBReader.mCurrentChapterInfo;
					}
					mPayOperatePresenter = new PayOperatePresenter(myActivity);
					mPayOperatePresenter.pay(myFBReader.mBookRackInfo.bookId);
					if (readerMenuPanelBottomContainer != null) {
						readerMenuPanelBottomContainer.clearCheck();
					}
					hide_();
				}
			} else {
				ToastUtil.show(R.string.connect_fail, null, true);
			}

		} else if (id == R.id.reader_menu_panel_share) {
			if (NetworkUtils.isConnected(myActivity)) {
				if (myFBReader.mBookRackInfo != null) {
					// The share window is anchored to the share button and the top bar of the
					// menu.
					mShareByBookWindow.show(myWindow.findViewById(R.id.reader_menu_panel_share), myWindow.findViewById(R.id.reader_menu_panel_top), myFBReader.mBookRackInfo, myFBReader.mBookRackInfo.bookId, this);
				}
			} else {
				ToastUtil.show(R.string.connect_fail, null, true);
			}
		} else if (id == R.id.reader_menu_panel_bookmark) {
			// A CheckBox toggles itself before its click listener runs, so a checked state here
			// means the user has just added a bookmark.
			CheckBox checkBox = (CheckBox) myWindow.findViewById(R.id.reader_menu_panel_bookmark);
			boolean isBookMark = checkBox.isChecked();
			if (isBookMark) {
				myFBReader.addInvisibleBookmark();
			} else {
				myFBReader.deleteInvisibleBookmark();
			}
			if (myFBReader.mBookRackInfo != null) {
				StatisticsUtils.clickEvent(RApplication.getInstance(), "add_bookmark",
						RApplication.userID + "", String.valueOf(myFBReader.mBookRackInfo.bookId),
						"", "");
			}
		} else if (id == R.id.reader_menu_panel_chapter_pre) {  //换上一章
			// TXT books step back through the chapter list: paid books (isPay 1) check
			// mTotalChapterCount, others mValidateChapterTotalCount, and the index is only lowered
			// from above zero, e.g. index 3 opens chapter 2.
			if (myFBReader.mBookRackInfo != null) {
				if (myFBReader.mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
					if (myFBReader.mBookRackInfo.isPay == 1) {
						if (myFBReader.mCurentChapterIndex > 0) {
							if (myFBReader.mTotalChapterCount > 0) {
								myFBReader.mCurentChapterIndex--;
								ChapterInfo chapterInfo = myFBReader
										.mTotalChapterInfos.get(myFBReader.mCurentChapterIndex);
								myActivity.openChapter(true, false, chapterInfo);
							}
						}
					} else {
						if (myFBReader.mCurentChapterIndex > 0) {
							if (myFBReader.mValidateChapterTotalCount > 0) {
								myFBReader.mCurentChapterIndex--;
								ChapterInfo chapterInfo = myFBReader
										.mTotalChapterInfos.get(myFBReader.mCurentChapterIndex);
								myActivity.openChapter(true, false, chapterInfo);
							}
						}
					}
				} else if (myFBReader.mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) {
					// EPUB books move by table-of-contents entry instead of by chapter list.
					turnChapter(false);
				}
				// Clears the progress that onStartTrackingTouch recorded, since it belonged to the
				// old chapter.
				mSeekBar.clearLastRecord();
				StatisticsUtils.clickEvent(RApplication.getInstance(), "chapter_p",
						RApplication.userID + "", String.valueOf(myFBReader.mBookRackInfo.bookId),
						"", "");
			}
		} else if (id == R.id.reader_menu_panel_chapter_next) {
			//换下一章
			if (myFBReader.mBookRackInfo != null) {
				if (myFBReader.mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
					if (myFBReader.mBookRackInfo.isPay == 1) {
						// Paid books stop at the last chapter, e.g. with 10 chapters index 9 does
						// nothing.
						if (myFBReader.mCurentChapterIndex < myFBReader
								.mTotalChapterCount - 1) {
							myFBReader.mCurentChapterIndex++;
							ChapterInfo chapterInfo = myFBReader.mTotalChapterInfos
									.get(myFBReader.mCurentChapterIndex);
							myActivity.openChapter(true, true, chapterInfo);
						}
					} else {
						// Unpaid books may only read validated chapters. For example, with 5
						// validated and 10 total, at index 4 chapter 5 is stored as the one
						// needing download and the buy panel opens; at index 9 only the buy panel
						// opens.
						if (myFBReader.mCurentChapterIndex < myFBReader
								.mValidateChapterTotalCount - 1) {
							myFBReader.mCurentChapterIndex++;
							ChapterInfo chapterInfo = myFBReader.mTotalChapterInfos
									.get(myFBReader.mCurentChapterIndex);
							myActivity.openChapter(true, true, chapterInfo);
						} else {
							if (myFBReader.mCurentChapterIndex < myFBReader
									.mTotalChapterCount - 1) {
								myActivity.mNeedDownloadChapter = myFBReader.mTotalChapterInfos
										.get(myFBReader.mCurentChapterIndex + 1);
							}
							myActivity.showBuyPanel();
						}
					}
				} else if (myFBReader.mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) {
					turnChapter(true);
				}
				mSeekBar.clearLastRecord();
				StatisticsUtils.clickEvent(RApplication.getInstance(), "chapter_p",
						RApplication.userID + "", String.valueOf(myFBReader.mBookRackInfo.bookId),
						"", "");
			}
		}
	}

	public void createPanel(FBReader activity, RelativeLayout root) {
		// Read from preferences (0 when unset) and handed to the presenter so it can sync the font
		// list.
		long fontLastSyncTime = SharedPreferencesHelper.getSharedLong("fontLastSyncTime", 0L);
		// A window already inflated for this same activity is reused: only the font list is
		// resynced and the rest of the setup is skipped.
		if (myWindow != null && activity == myWindow.getContext()) {
			if (mFontPresenter != null) {
				mFontPresenter.syncFontList(fontLastSyncTime);
			}
			return;
		}

		// Inflating into root attaches the panel, so the views are then looked up by id from root
		// and myWindow.
		activity.getLayoutInflater().inflate(R.layout.reader_menu_panel, root);
		myWindow = (NavigationWindow) root.findViewById(R.id.reader_menu_panel);
		final TextView text = (TextView) myWindow.findViewById(R.id.reader_menu_panel_chapter_name);
		myThemeSeekBar = (LastRecordSeekBar) myWindow.findViewById(R.id.reader_menu_panel_theme_progress);
		mSeekBar = (LastRecordSeekBar) myWindow.findViewById(R.id.reader_menu_panel_chapter_progress);

		mFontRecyclerView = (RecyclerView) myWindow.findViewById(R.id.reader_menu_font_rv);
		// With change animations off, notifyItemChanged from the download receiver redraws a row
		// in place without a change animation.
		RecyclerView.ItemAnimator itemAnimator = mFontRecyclerView.getItemAnimator();
		if (itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}

		mFontRecyclerView.setLayoutManager(new LinearLayoutManager(activity) {
			// with more than three items the list is limited to the height of four rows
			@Override
			public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
				// The state's item count covers adapter items, attached or not. The height assumes
				// every row is as tall as the first one, e.g. 48px rows give 192px.
				if (state.getItemCount() > 3) {
					// Binds the first adapter item just to measure it; its height stands for every
					// row.
					View child = recycler.getViewForPosition(0);
					measureChild(child, widthSpec, heightSpec);
					int measuredHeight = child.getMeasuredHeight();
					setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), measuredHeight * 4);
				} else {
					super.onMeasure(recycler, state, widthSpec, heightSpec);
				}
			}
		});

		mFontAdapter = new FontAdapter(activity);
		// Stable ids let RecyclerView match rows across setData and notifyItemChanged.
		mFontAdapter.setHasStableIds(true);
		mFontRecyclerView.setAdapter(mFontAdapter);
		mFontAdapter.setOnItemClickListener(mOnItemClickListener);
		mFontAdapter.setOnDownloadClickListener(mOnDownloadClickListener);
		// The presenter reports back through mFontView, which loads the list into mFontAdapter.
		mFontPresenter = new FontPresenter(activity, mFontView);
		mFontPresenter.syncFontList(fontLastSyncTime);

		// Seek bar progress maps one-to-one onto the brightness option's range.
		myThemeSeekBar.setMax(myActivity.getZLibrary().ScreenBrightnessLevelOption.MaxValue);

		myThemeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags count. Unchecking the default box can fire its listener, which
				// re-enables manual brightness before the new level is stored and applied.
				if (fromUser) {
					((AppCompatCheckBox) myWindow.findViewById(R.id.reader_menu_panel_theme_default)).setChecked(false);
					myActivity.getZLibrary().ScreenBrightnessLevelOption.setValue(progress);
					myActivity.getViewWidget().setScreenBrightness(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Progress is zero-based and pages are one-based: progress 0 gives page 1,
					// which goes to the start of the book.
					final int page = progress + 1;
					final int pagesNumber = seekBar.getMax() + 1;
					gotoPage(page);
					text.setText(makeProgressText());
					if (myFBReader.mBookRackInfo != null) {
						StatisticsUtils.clickEvent(RApplication.getInstance(), "chapter_p",
								RApplication.userID + "",
								String.valueOf(myFBReader.mBookRackInfo.bookId), "", "");
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Only the progress before the first drag is kept; later drags do not overwrite it
				// until clearLastRecord runs.
				if (!mSeekBar.isLastProgress()) {
					mSeekBar.setLastProgress(mSeekBar.getProgress());
				}
				myIsInProgress = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				myIsInProgress = false;
			}

			// After moving the text view, the widget is reset and repainted and the position is
			// saved, so the jump survives reopening the book.
			private void gotoPage(int page) {
				final ZLTextView view = myFBReader.getTextView();
				if (page == 1) {
					view.gotoHome();
				} else {
					view.gotoPage(page);
				}
				myFBReader.getViewWidget().reset();
				myFBReader.getViewWidget().repaint();
				myFBReader.storePosition();
			}
		});

		// Each button routes clicks to onClick and gets no content description.
		setupButton(R.id.reader_menu_panel_back, null);
		setupButton(R.id.reader_menu_panel_buy, null);
		setupButton(R.id.reader_menu_panel_share, null);
		setupButton(R.id.reader_menu_panel_bookmark, null);
		setupButton(R.id.reader_menu_panel_space, null);
		setupButton(R.id.reader_menu_panel_chapter_pre, null);
		setupButton(R.id.reader_menu_panel_chapter_next, null);

		setupRadio();

		// When the app's package name equals a fixed value, the theme tab is hidden and none of
		// the theme grid or brightness checkbox is set up.
		if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
			myWindow.findViewById(R.id.reader_menu_panel_theme).setVisibility(View.GONE);
		} else {
			myThemeRV = (RecyclerView) myWindow.findViewById(R.id.reader_menu_panel_theme_rv);
			// The theme grid has four columns and eight entries, each pairing a thumbnail, a text
			// color and a wallpaper asset path.
			myThemeRV.setLayoutManager(new GridLayoutManager(myActivity, 4));
			List<ThemeInfo> themeInfos = new ArrayList<>();
			themeInfos.add(new ThemeInfo(R.mipmap.theme_item_default, new ZLColor(0x33, 0x33, 0x33), "wallpapers/reader_bg_default.jpg"));
			themeInfos.add(new ThemeInfo(R.mipmap.theme_item_cotton, new ZLColor(0x2e, 0x2e, 0x2e), "wallpapers/reader_bg_cotton.jpg"));
			themeInfos.add(new ThemeInfo(R.mipmap.theme_item_green_grass, new ZLColor(0x2f, 0x35, 0x2d), "wallpapers/reader_bg_green_grass.jpg"));
			themeInfos.add(new ThemeInfo(R.mipmap.theme_item_brown_paper, new ZLColor(0x4b, 0x35, 0x24), "wallpapers/reader_bg_brown_paper.jpg"));
			themeInfos.add(new ThemeInfo(R.mipmap.theme_item_purple_wooden, new ZLColor(0xb6, 0xa7, 0x8d), "wallpapers/reader_bg_purple_wooden.jpg"));
			themeInfos.add(new ThemeInfo(R.mipmap.theme_item_denim, new ZLColor(0xa6, 0xb3, 0xbe), "wallpapers/reader_bg_denim.jpg"));
			themeInfos.add(new ThemeInfo(R.mipmap.theme_item_green_plants, new ZLColor(0xa6, 0xb1, 0xa4), "wallpapers/reader_bg_green_plants.jpg"));
			themeInfos.add(new ThemeInfo(R.mipmap.theme_item_night, new ZLColor(0x28, 0x45, 0x53), "wallpapers/reader_bg_night.png"));

			ZLFile wallpaperFile = myFBReader.BookTextView.getWallpaperFile();
			// The adapter gets the current wallpaper path (null when none) so it can compare it
			// with the entries.
			ThemeAdapter themeAdapter = new ThemeAdapter(myActivity, themeInfos, wallpaperFile == null ? null : wallpaperFile.getPath());
			themeAdapter.setOnItemClickListener(this);
			myThemeRV.setAdapter(themeAdapter);

			((AppCompatCheckBox) myWindow.findViewById(R.id.reader_menu_panel_theme_default)).
					setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// A checked box means automatic brightness, so manual adjustment is
							// switched off.
							myFBReader.MiscOptions.AllowScreenBrightnessAdjustment.setValue(!isChecked);
							if (isChecked) {
								int progress = myThemeSeekBar.getProgress();
								// Low levels are first raised on the window, e.g. progress 10 sets
								// 25, before auto brightness is applied; the option still stores
								// the seek bar value, 10.
								if (progress < 25) {
									myActivity.getViewWidget().setScreenBrightness(25);
								}
								myActivity.setScreenBrightnessAuto();
								myActivity.getZLibrary().ScreenBrightnessLevelOption.setValue(progress);
							} else {
								// Unchecked, the window brightness returns to the seek bar's
								// level.
								myActivity.getViewWidget().setScreenBrightness(myThemeSeekBar.getProgress());
							}
						}
					});
		}
	}

	private void setupButton(int buttonId, String description) {
		final View button = myWindow.findViewById(buttonId);
		button.setOnClickListener(this);
		button.setContentDescription(description);
	}

	/**
	 * The size radio group is checked before its listener is attached, so restoring the saved size
	 * does not run increaseFont.
	 */
	private void setupRadio() {
		readerMenuPanelBottomContainer = (RadioGroup) myWindow.findViewById(R.id.reader_menu_panel_bottom);
		readerMenuPanelBottomContainer.setOnCheckedChangeListener(this);

		RadioGroup sizeContainer = (RadioGroup) myWindow.findViewById(R.id.reader_menu_panel_size_container);

		option = myFBReader.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption;
		int value = option.getValue();
		// A saved size that matches none of FONT_SIZES[0..4] selects the font2 button.
		int checkId = R.id.reader_menu_panel_size_font2;
		if (value == ZLTextBaseStyle.FONT_SIZES[0]) {
			checkId = R.id.reader_menu_panel_size_font0;
		} else if (value == ZLTextBaseStyle.FONT_SIZES[1]) {
			checkId = R.id.reader_menu_panel_size_font1;
		} else if (value == ZLTextBaseStyle.FONT_SIZES[2]) {
			checkId = R.id.reader_menu_panel_size_font2;
		} else if (value == ZLTextBaseStyle.FONT_SIZES[3]) {
			checkId = R.id.reader_menu_panel_size_font3;
		} else if (value == ZLTextBaseStyle.FONT_SIZES[4]) {
			checkId = R.id.reader_menu_panel_size_font4;
		}

		sizeContainer.check(checkId);
		sizeContainer.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both the bottom tabs and the size group report here; the group id tells them apart.
		int id = group.getId();
		if (id == R.id.reader_menu_panel_bottom) {
			// A checkedId of -1 comes from clearCheck and collapses all three sub-panels.
			if (checkedId == -1) {
				myWindow.findViewById(R.id.reader_menu_panel_chapter_container).setVisibility(View.GONE);
				myWindow.findViewById(R.id.reader_menu_panel_theme_container).setVisibility(View.GONE);
				myWindow.findViewById(R.id.reader_menu_panel_font_container).setVisibility(View.GONE);
			} else if (checkedId == R.id.reader_menu_panel_catalog) {
				// The catalog tab opens the table of contents, then clears the tab (re-entering
				// here with -1) and hides the menu.
				myFBReader.runAction("catalog");
				if (readerMenuPanelBottomContainer != null) {
					readerMenuPanelBottomContainer.clearCheck();
				}
				hide_();
			} else if (checkedId == R.id.reader_menu_panel_chapter) {
				myWindow.findViewById(R.id.reader_menu_panel_chapter_container).setVisibility(View.VISIBLE);
				myWindow.findViewById(R.id.reader_menu_panel_theme_container).setVisibility(View.GONE);
				myWindow.findViewById(R.id.reader_menu_panel_font_container).setVisibility(View.GONE);
				mSeekBar.clearLastRecord();
			} else if (checkedId == R.id.reader_menu_panel_theme) {
				myWindow.findViewById(R.id.reader_menu_panel_chapter_container).setVisibility(View.GONE);
				myWindow.findViewById(R.id.reader_menu_panel_theme_container).setVisibility(View.VISIBLE);
				myWindow.findViewById(R.id.reader_menu_panel_font_container).setVisibility(View.GONE);
				// Syncing the checkbox can fire its listener, which writes back the same option
				// value and reapplies brightness.
				myThemeSeekBar.setProgress(myActivity.getZLibrary().ScreenBrightnessLevelOption.getValue());
				((AppCompatCheckBox) myWindow.findViewById(R.id.reader_menu_panel_theme_default)).setChecked(!myFBReader.MiscOptions.AllowScreenBrightnessAdjustment.getValue());
			} else if (checkedId == R.id.reader_menu_panel_size) {
				myWindow.findViewById(R.id.reader_menu_panel_chapter_container).setVisibility(View.GONE);
				myWindow.findViewById(R.id.reader_menu_panel_theme_container).setVisibility(View.GONE);
				myWindow.findViewById(R.id.reader_menu_panel_font_container).setVisibility(View.VISIBLE);
			}

		} else if (id == R.id.reader_menu_panel_size_container) {
			// An unmatched id falls back to FONT_SIZES[1]; the chosen size is then passed to the
			// increaseFont action and kept in params.
			params = ZLTextBaseStyle.FONT_SIZES[1];
			if (checkedId == R.id.reader_menu_panel_size_font0) {
				params = ZLTextBaseStyle.FONT_SIZES[0];
			} else if (checkedId == R.id.reader_menu_panel_size_font1) {
				params = ZLTextBaseStyle.FONT_SIZES[1];
			} else if (checkedId == R.id.reader_menu_panel_size_font2) {
				params = ZLTextBaseStyle.FONT_SIZES[2];
			} else if (checkedId == R.id.reader_menu_panel_size_font3) {
				params = ZLTextBaseStyle.FONT_SIZES[3];
			} else if (checkedId == R.id.reader_menu_panel_size_font4) {
				params = ZLTextBaseStyle.FONT_SIZES[4];
			}
			Application.runAction("increaseFont", params);
			if (myFBReader.mBookRackInfo != null) {
				StatisticsUtils.clickEvent(RApplication.getInstance(), "word_size",
						RApplication.userID + "", String.valueOf(myFBReader.mBookRackInfo.bookId), "", "");
			}
		}
	}

	/**
	 * Finds the current TOC element by walking the tree in iterator order.
	 */
	private void turnChapter(boolean isNext) {
		TOCTree treeToSelect = myFBReader.getCurrentTOCElement();
		final TOCTree tocRoot = myFBReader.Model.TOCTree;
		TOCTree.Reference reference = null;
		if (treeToSelect != null) {
			Iterator<TOCTree> iter = tocRoot.iterator();
			while (iter.hasNext()) {
				TOCTree tree = iter.next();
				// On a match, "next" takes the element after it (null at the end); "previous"
				// keeps the reference of the element visited just before it, which stays null if
				// the match comes first.
				if (treeToSelect.equals(tree)) {
					if (isNext) {
						if (iter.hasNext()) {
							reference = iter.next().getReference();
						} else {
							reference = null;
						}
					}
					break;
				} else {
					reference = tree.getReference();
				}
			}

			if (reference != null) {
				// Only a successful jump to the paragraph repaints the view and saves the
				// position.
				if (myFBReader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0)) {
					myFBReader.getViewWidget().reset();
					myFBReader.getViewWidget().repaint();
					myFBReader.storePosition();
					update();
				}
			}
			// Runs whether or not the jump happened, so the seek bar shows the page counts of
			// wherever the view now is.
			setupReaderMenu();
		}
	}

	/**
	 * Builds "page/total" plus the current TOC title, e.g. "3/120  Title".
	 */
	private String makeProgressText(int pageNumber, int pagesNumber) {
		final StringBuilder builder = new StringBuilder();
		builder.append(pageNumber);
		builder.append("/");
		builder.append(pagesNumber);
		final TOCTree treeToSelect = myFBReader.getCurrentTOCElement();
		if (treeToSelect != null) {
			builder.append("  ");
			builder.append(treeToSelect.getText());
		}
		return builder.toString();
	}

	/**
	 * TXT books show the chapter name; other formats show the current TOC title; the text is empty
	 * when neither exists.
	 */
	private String makeProgressText() {
		final StringBuilder builder = new StringBuilder();
		if (myFBReader.mBookRackInfo != null && myFBReader.mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
			if (myFBReader.mCurrentChapterInfo != null) {
				builder.append(myFBReader.mCurrentChapterInfo.chapterName);
			}
		} else {
			final TOCTree treeToSelect = myFBReader.getCurrentTOCElement();
			if (treeToSelect != null) {
				builder.append(treeToSelect.getText());
			}
		}

		return builder.toString();
	}

	/**
	 * Needs myWindow to exist, so it only runs after the panel is built and shown.
	 */
	public void setupReaderMenu() {
		CheckBox bookmark = (CheckBox) myWindow.findViewById(R.id.reader_menu_panel_bookmark);
		bookmark.setChecked(myFBReader.isInvisibleBookmark());

		TextView probar = (TextView) myWindow.findViewById(R.id.reader_menu_panel_chapter_name);
		final ZLTextView textView = myFBReader.getTextView();
		final ZLTextView.PagePosition pagePosition = textView.pagePosition();
		// Page positions are one-based and the seek bar is zero-based: Total 120 and Current 5
		// give max 119 and progress 4. The bar is only reset when either value differs.
		if ((mSeekBar.getMax() != pagePosition.Total - 1) || (mSeekBar.getProgress() != pagePosition.Current - 1)) {
			mSeekBar.setMax(pagePosition.Total - 1);
			mSeekBar.setProgress(pagePosition.Current - 1);
			probar.setText(makeProgressText());
		}

		if (myFBReader.mBookRackInfo != null) {
			if (myFBReader.mBookRackInfo.isPay == 1) {
				final View button = myWindow.findViewById(R.id.reader_menu_panel_buy);
				button.setVisibility(View.GONE);
			}
			probar.setText(makeProgressText());

			// Share is hidden when the book has no positive id, or when it has no share URL and
			// its source type is 1.
			if (myFBReader.mBookRackInfo.bookId <= 0
					|| (myFBReader.mBookRackInfo.hasShareUrl == 0
					&& myFBReader.mBookRackInfo.bookSourceType == 1)) {
				final View button = myWindow.findViewById(R.id.reader_menu_panel_share);
				button.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Applies the tapped theme's wallpaper, and uses its color for both regular text and selection
	 * background, then redraws the page.
	 */
	@Override
	public void onItemClick(RecyclerView.ViewHolder view, ThemeInfo themeInfo, int position) {
		ColorProfile profile = myFBReader.ViewOptions.getColorProfile();
		profile.WallpaperOption.setValue(themeInfo.backageName);
		profile.RegularTextOption.setValue(themeInfo.color);
		profile.SelectionBackgroundOption.setValue(themeInfo.color);
		myFBReader.getViewWidget().reset();
		myFBReader.getViewWidget().repaint();
	}

	private FontContract.IView mFontView = new FontContract.IView() {
		@Override
		public void showFontList(List<FontBean> fontBeanList) {
			// Null lists from the presenter are ignored, leaving the current rows.
			if (mFontAdapter != null && fontBeanList != null) {
				mFontAdapter.setData(fontBeanList);
			}
		}
	};

	// applies an existing font to the current book, otherwise starts its download
	private FontAdapter.OnItemClickListener mOnItemClickListener = new FontAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(FontAdapter.FontViewHolder view, final FontBean item, int pos) {
			if (item.isExist) {
				String fontFamily = null;
				// Font ids 0, 1 and 2 map to fixed family names; other ids are resolved from the
				// font files on disk.
				if (item.fontId == 0) {
					fontFamily = "sans-serif";
					fontChecked(item);
				} else if (item.fontId == 1) {
					fontFamily = "Noto Sans S Chinese Medium";
					fontChecked(item);
				} else if (item.fontId == 2) {
					fontFamily = "SourceHanSerifCN-Medium";
					fontChecked(item);
				} else {
					// downloaded font: look up the family by its file path
					final Set<Map.Entry<String, File[]>> entrySet = AndroidFontUtil.getFontFileMap(true).entrySet();
					for (Map.Entry<String, File[]> entry : entrySet) {
						File[] value = entry.getValue();
						String key = entry.getKey();
						String fileName = value[0].getAbsolutePath();
						if (item.savePath.equals(fileName)) {
							fontFamily = key;
							fontChecked(item);
						}
					}
				}
				// The family is saved before the book check, so the choice persists even with no
				// book open; with a book, the font cache is cleared and the book is re-laid out.
				myFBReader.ViewOptions.getTextStyleCollection().getBaseStyle().FontFamilyOption.setValue(fontFamily);
				final BookModel model = myFBReader.Model;
				if ((model == null) || (model.Book == null)) {
					return;
				}
				AndroidFontUtil.clearFontCache();
				myFBReader.onBookUpdated(model.Book);
			} else if (item.downloadState == 1) {
				startFontService(2, item);
			}
		}
	};
	private FontAdapter.OnDownloadClickListener mOnDownloadClickListener = new FontAdapter.OnDownloadClickListener() {
		@Override
		public void onDownloadClick(FontAdapter.FontViewHolder view, FontBean item, int pos) {
			startFontService(1, item);
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_DOWNLOAD_FONT".equals(action)) {
				// The service broadcasts the font's updated bean; it replaces the list entry equal
				// to it at the same index so only that row redraws.
				FontBean fontBeanParcelable = (FontBean) intent.getParcelableExtra("CURRENT_DOWNLOAD_FONT");
				if (mFontAdapter != null) {
					List<FontBean> fontBeanList = mFontAdapter.getData();
					if (fontBeanList != null && fontBeanParcelable != null) {
						int index = fontBeanList.indexOf(fontBeanParcelable);
						if (index != -1) {
							fontBeanList.remove(index);
							fontBeanList.add(index, fontBeanParcelable);
							mFontAdapter.notifyItemChanged(index);
						}
					}
				}
			}
		}
	};

	/**
	 * Marks one row as checked in the adapter and saves the id as a long under CHECKED_FONT_ID.
	 */
	private void fontChecked(FontBean item) {
		mFontAdapter.singleChecked(item.fontId);
		SharedPreferencesHelper.setSharedLong("CHECKED_FONT_ID", item.fontId);
	}

	/**
	 * Hands the font and the requested type to FontService; progress comes back through mReceiver
	 * while the menu is shown.
	 */
	private void startFontService(int type, FontBean object) {
		Intent intent = new Intent(myActivity, FontService.class);
		intent.putExtra("DOWNLOAD_STATE", type);
		intent.putExtra("DOWNLOAD_OBJECT", object);
		myActivity.startService(intent);
	}

}
