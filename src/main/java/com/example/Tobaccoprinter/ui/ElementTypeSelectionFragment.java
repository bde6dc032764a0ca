/*
 * Fragment that shows every ElementType in a three-column grid and reports the tapped type to the
 * hosting activity. onAttach requires the host to implement ElementTypeSelectedListener. The
 * adapter calls onElementTypeClick, which forwards the type to the host and then pops the parent
 * fragment manager's back stack. mListener lives from attach to detach only.
 */
package com.example.Tobaccoprinter.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.Tobaccoprinter.R;
import com.example.Tobaccoprinter.adapter.ElementTypeAdapter;
import com.example.Tobaccoprinter.model.ElementType;

import java.util.Arrays;
import java.util.List;

/**
 * 元素类型选择Fragment
 * 用于选择要添加的元素类型
 */
public class ElementTypeSelectionFragment extends Fragment implements ElementTypeAdapter.OnElementTypeClickListener {

    private static final int GRID_COLUMNS = 3; // 网格列数

    private ElementTypeSelectedListener mListener;

    /**
     * Fragment与Activity通信的接口
     */
    public interface ElementTypeSelectedListener {
        void onElementTypeSelected(ElementType elementType);
    }

    public static ElementTypeSelectionFragment newInstance() {
        return new ElementTypeSelectionFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attachment fail at once with a
        // RuntimeException, instead of failing later on the first click.
        if (context instanceof ElementTypeSelectedListener) {
            mListener = (ElementTypeSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ElementTypeSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        return inflater.inflate(R.layout.fragment_element_type_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewElementTypes);
        
        // 设置网格布局
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), GRID_COLUMNS);
        recyclerView.setLayoutManager(layoutManager);
        
        List<ElementType> elementTypes;
        elementTypes = Arrays.asList(ElementType.values());
        
        ElementTypeAdapter adapter = new ElementTypeAdapter(getContext());
        // Clicks come back through the adapter's public listener field to onElementTypeClick in
        // this fragment.
        adapter.listener = this;
        
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click arriving after detach does not reach the old activity;
        // onElementTypeClick checks for null.
        mListener = null;
    }

    @Override
    public void onElementTypeClick(ElementType elementType) {
        if (mListener != null) {
            mListener.onElementTypeSelected(elementType);
        }
        
        // 选择后关闭Fragment
        if (getParentFragmentManager() != null) {
            // popBackStack undoes the most recent back-stack transaction, so this closes the
            // fragment only if it was shown with addToBackStack.
            getParentFragmentManager().popBackStack();
        }
    }
}
