/*
 * Lists a reader's notes newest first, returns to the reader at a tapped note, and offers a delete
 * popup on long press. The notes arrive through the fragment arguments, are sorted in onCreate,
 * and feed the adapter built in loadData. configViews must run before init and loadData, since
 * both use the views and popup it creates. The host must implement
 * OnNoteFragmentInteractionListener and, for item taps, must also be a CatalogueActivity.
 */
package com.alvavex.readerlib.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.ui.BaseFragment;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.ReadNoteInfo;
import com.alvavex.readerlib.ui.CatalogueActivity;
import com.alvavex.readerlib.ui.adapter.NoteRecycleAdapter;
import com.alvavex.readerlib.util.ReaderJumpManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteFragment extends BaseFragment {

    private RecyclerView noteRecycleview;
    private List<ReadNoteInfo> mReadNoteInfoList;
    private OnNoteFragmentInteractionListener mFragmentListener;

    private View noNoteBackground;
    private PopupWindow popupWindow;
    private TextView tvDelete;
    private View popView;
    private int popupWindowHeight;
    private int popupWindowWidth;
    private Context context;
    private NoteRecycleAdapter noteRecycleAdapter;


    /**
     * onCreate reads the list back under this key, so the runtime list must be Serializable or the
     * cast throws ClassCastException.
     */
    public static NoteFragment newInstance(List<ReadNoteInfo> mReadNoteInfoList) {
        NoteFragment fragment = new NoteFragment();
        Bundle args = new Bundle();
        args.putSerializable("INTENT_FLAG_OBJ_LIST2", (Serializable) mReadNoteInfoList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mReadNoteInfoList = (List<ReadNoteInfo>) getArguments().getSerializable("INTENT_FLAG_OBJ_LIST2");
            // 按修改时间倒序排列
            Collections.sort(mReadNoteInfoList, new Comparator<ReadNoteInfo>() {
                @Override
                public int compare(ReadNoteInfo o1, ReadNoteInfo o2) {
                    if (o1.modifyTime > o2.modifyTime) {
                        return -1;
                    } else if (o1.modifyTime < o2.modifyTime) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected int setView() {
        return R.layout.fragment_note;
    }

    @Override
    protected void configViews() {
        noteRecycleview = (RecyclerView) getParentView().findViewById(R.id.note_recycleview);
        noNoteBackground = getParentView().findViewById(R.id.no_note_background);

        popView = LayoutInflater.from(mContext).inflate(R.layout.note_delete, null);
        tvDelete = (TextView) popView.findViewById(R.id.note_popup_delete);
        popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even one without a bitmap, works with setOutsideTouchable(true)
        // to let a touch outside this focusable popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
    }

    @Override
    protected void init() {
        if (mReadNoteInfoList.size() == 0) {
            noNoteBackground.setVisibility(View.VISIBLE);
        } else {
            noNoteBackground.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        //测量View的宽高
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindowHeight = popView.getMeasuredHeight();
        popupWindowWidth = popView.getMeasuredWidth();
        noteRecycleAdapter = new NoteRecycleAdapter(mContext, mReadNoteInfoList);
        noteRecycleAdapter.setOnItemClickListener(new NoteRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The host's pending-delete notes go back as the activity result under the same
                // key as the arguments. The reader is then opened for the note held in the tapped
                // row's tag.
                List<ReadNoteInfo> list = ((CatalogueActivity) context).getNeedDelReadNoteInfo();
                Intent intent = new Intent();
                intent.putExtra("INTENT_FLAG_OBJ_LIST2", (Serializable) list);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish(); // 销毁此activity
                ReaderJumpManager.jumpToReaderFromNote(activity, (ReadNoteInfo) view.getTag());
            }
        });

        noteRecycleAdapter.setOnItemLongClickListener(new NoteRecycleAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                // 弹窗在屏幕上水平居中，显示在条目上方
                popupWindow.showAsDropDown(view, ScreenUtils.getScreenWidth(mContext) / 2 - popupWindowWidth / 2, -view.getHeight() - popupWindowHeight + 10);

                // The listener is replaced on every long press, so deletion uses the position
                // captured by that press.
                tvDelete.setOnClickListener(new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        if (mFragmentListener != null) {
                            // The note is read before the adapter removes the row, so the listener
                            // receives the pressed item. After onDetach the listener is null and
                            // only the row is removed.
                            mFragmentListener.onFragmentInteraction(mReadNoteInfoList.get(position));
                        }
                        noteRecycleAdapter.remove(position);
                        popupWindow.dismiss();
                    }
                });

            }
        });


        noteRecycleview.setAdapter(noteRecycleAdapter);
        noteRecycleview.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnNoteFragmentInteractionListener) {
            mFragmentListener = (OnNoteFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentListener = null;
    }

    /**
     * Called once per deleted note with that note; onAttach throws RuntimeException unless the
     * host implements it.
     */
    public interface OnNoteFragmentInteractionListener {
        void onFragmentInteraction(ReadNoteInfo readNoteInfo);
    }
}
