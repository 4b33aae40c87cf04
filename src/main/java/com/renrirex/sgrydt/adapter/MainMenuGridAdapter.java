package com.renrirex.sgrydt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;

import java.util.List;

/**
 * 首页菜单: one grid cell (icon and name) per MenuItemData.
 */
public class MainMenuGridAdapter extends BaseAdapter {
    private List<MenuItemData> dataList;

    public MainMenuGridAdapter(List<MenuItemData> dataList) {
        this.dataList = dataList;
    }

    public void replaceDataList(List<MenuItemData> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_menu_grid, null);
        }
        ImageView ivMenuIcon = convertView.findViewById(R.id.iv_menu_icon);
        TextView tvMenuName = convertView.findViewById(R.id.tv_menu_name);
        MenuItemData item = dataList.get(position);
        ivMenuIcon.setImageResource(item.getImageResId());
        tvMenuName.setText(item.getMenuName());
        return convertView;
    }

    /**
     * One menu entry; callers tell the entries apart by their icon id.
     */
    public static class MenuItemData {
        private int imageResId;
        private String menuName;

        public MenuItemData(int imageResId, String menuName) {
            this.imageResId = imageResId;
            this.menuName = menuName;
        }

        public int getImageResId() {
            return imageResId;
        }

        public String getMenuName() {
            return menuName;
        }

        /**
         * Same icon and name: HomeFragment adds 考勤统计 only when the list does not already contain it.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MenuItemData)) {
                return false;
            }
            MenuItemData other = (MenuItemData) o;
            return imageResId == other.imageResId && menuName.equals(other.menuName);
        }

        @Override
        public int hashCode() {
            return imageResId * 31 + menuName.hashCode();
        }
    }
}
