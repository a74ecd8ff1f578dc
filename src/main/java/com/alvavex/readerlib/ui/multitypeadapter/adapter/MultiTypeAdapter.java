package com.alvavex.readerlib.ui.multitypeadapter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.readerlib.ui.multitypeadapter.holder.BaseViewHolder;
import com.alvavex.readerlib.ui.multitypeadapter.model.Visitable;
import com.alvavex.readerlib.ui.multitypeadapter.type.TypeFactory;
import com.alvavex.readerlib.ui.multitypeadapter.type.TypeFactoryForList;

import java.util.List;

/**
 * One list of rows of different kinds. Each model names its view type through the TypeFactory;
 * the view type is the row's layout id, and the factory makes the holder for it.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final TypeFactory mTypeFactory;
    private List<Visitable> mModels;

    public MultiTypeAdapter(List<Visitable> models) {
        mModels = models;
        mTypeFactory = new TypeFactoryForList();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return mTypeFactory.createViewHolder(viewType, itemView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setUpView(mModels.get(position), position, this);
    }

    @Override
    public int getItemViewType(int position) {
        return mModels.get(position).type(mTypeFactory);
    }

    @Override
    public int getItemCount() {
        return mModels == null ? 0 : mModels.size();
    }

    /**
     * Takes the (possibly same) list and rebinds only the row at position.
     */
    public void setModels(List<Visitable> models, int position) {
        mModels = models;
        notifyItemChanged(position);
    }
}
