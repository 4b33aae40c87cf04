/*
 * Binds department users to list rows that show the name with its id, the apply type, the
 * department and an optional reason line. The list is held by reference: replaceDataList swaps it
 * and refreshes, addDataList appends into the same list object, and setDataList swaps it without
 * telling the list view. Rows are recycled through convertView, so getView sets every bound field
 * on each call, either with a value or by clearing it.
 */
package com.renrirex.sgrydt.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.DepartmentUser;

import java.util.List;

public class DepartmentUserAdapter extends BaseAdapter {

    private List<DepartmentUser> dataList = null;


    public DepartmentUserAdapter(List<DepartmentUser> dataList) {
        setDataList(dataList);
    }

    public void setDataList(List<DepartmentUser> dataList) {
        this.dataList = dataList;
    }

    public void replaceDataList(List<DepartmentUser> dataList){
        setDataList(dataList);
        notifyDataSetChanged();
    }

    /**
     * Appends into the held list itself, so that list must be non-null and must allow addAll, and
     * the caller's list object changes as well.
     */
    public void addDataList(List<DepartmentUser> dataList){
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is no null check here, so a list must be set before the view asks for the count.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_department_list_item, null);
        }
        TextView userTextView = (TextView) convertView.findViewById(R.id.tv_user);
        TextView leaveTextView = (TextView) convertView.findViewById(R.id.tv_leave);
        TextView departText = (TextView) convertView.findViewById(R.id.tv_department);
        TextView reasonText = (TextView) convertView.findViewById(R.id.reason_tv);
        DepartmentUser item = (DepartmentUser) getItem(position);
        userTextView.setText(item.getUserName() + "(" + item.getUserId() + ")");
        // An empty apply type clears the previous text of a reused row.
        if (!TextUtils.isEmpty(item.getApplyType())) {
            leaveTextView.setText(item.getApplyType());
        } else {
            leaveTextView.setText("");
        }
        departText.setText(item.getDepartmentName());
        // Hiding the reason line when it is empty, and showing it again otherwise, keeps a
        // recycled row from showing a stale reason.
        if (TextUtils.isEmpty(item.getReasonText())){
            reasonText.setVisibility(View.GONE);
        }else {
            reasonText.setVisibility(View.VISIBLE);
            reasonText.setText("事由：" + item.getReasonText());
        }
        return convertView;
    }
}
