/*
 * Supplies the rows of the chapter list popup from the chapters list held by a
 * LocalBookChapterList, reading that shared list and its current chapter, text colour, epub flag
 * and context for every row. getView reuses row views through a ChapterViewHolder stored as the
 * view tag and paints each title in the list's text colour. It then repaints the row that matches
 * the current chapter in the theme's progress colour. A row is matched by its anchor when it has
 * one, and by page index otherwise.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.book.ThemePalettes;
import com.obletec.bplusc.reader.parser.model.PageItem;
import com.solraren.client.R;

/**
 * 章节信息弹窗适配器
 */
public class ChapterListAdapter extends BaseAdapter {
    /**
     * 电子书本章节列表类
     */
    final LocalBookChapterList block;

    /**
     * 章节项布局类
     */
    private LayoutInflater inflater;

    /**
     * 章节信息弹窗适配器
     * 
     * @param context
     *            Context
     */
    public ChapterListAdapter(LocalBookChapterList block, Context context) {
        super();
        this.block = block;
        // The inflater is built from the chapter list's own context.
        this.inflater = LayoutInflater.from(block.context);
    }

    /**
     * 获取章节数目
     * 
     * @return int
     */
    public int getCount() {
        // Count and items read the chapter list's live chapters list directly, so the adapter must
        // be notified whenever that list changes.
        return this.block.chapters.size();
    }

    /**
     * 获取章节项目
     * 
     * @param position
     * @return Object
     */
    public Object getItem(int position) {
        return this.block.chapters.get(position);
    }

    /**
     * 获取章节项目id
     * 
     * @param position
     * @return long
     */
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift when chapters are inserted or removed.
        return position;
    }

    /**
     * 获取章节信息展示视图
     * 
     * @param position
     * @param convertView
     * @param parent
     * @return View
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder = null;
        // A new row inflates the bookmark item layout and hides its time field, since chapter rows
        // show only a title, then stores the holder as the view tag for reuse.
        if (convertView == null) {
            if (holder == null) {
                holder = new ChapterViewHolder(this.block);
                convertView = this.inflater.inflate(R.layout.bookmark_list_one_item,
                        null);
                holder.titleView = (TextView) convertView.findViewById(R.id.text);
                holder.timeView = (TextView) convertView.findViewById(R.id.addtime);
                holder.timeView.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
        } else {
            // A reused view already carries its holder in its tag.
            holder = (ChapterViewHolder) convertView.getTag();
        }

        PageItem p = this.block.chapters.get(position);
        String title = p.title;
        String anchor = p.anchor;
        long pgIndex = p.pageIndex;

        // Every row is reset to the default colour first, because a reused view may still carry
        // the highlight colour of the row it showed before.
        holder.titleView.setTextColor(this.block.textColor);
        int index = AppConfig.getThemeIndex();
        // 夜间插图模式下使用对应的颜色索引
        if(AppConfig.isNightMode())
        {
        	// In night mode the highlight colour comes from palette slot 5 whatever the current
        	// theme index is.
        	index = 5;
        }
        if (this.block.currentChapter != null) {
            // A row with a non-empty anchor is compared by anchor; a row without one falls back to
            // page index, so for example a row with page index 12 is highlighted when the current
            // chapter's page index is also 12.
            if (anchor != null && anchor.length() > 0) {
                if (anchor == this.block.currentChapter.anchor) {
                    holder.titleView.setTextColor(ThemePalettes.progressColors[index]);
                }
            } else {
            	// 没有锚点时按页码匹配当前章节
                if (pgIndex == this.block.currentChapter.pageIndex) {
                    holder.titleView.setTextColor(ThemePalettes.progressColors[index]);
                }
            }
        }

        // EPUB文件首页章节标题为空时显示“首页”
        if (this.block.isEpub && (title == null || title.length() == 0)) {
            title = this.block.context.getString(R.string.chapter_first_page);
        }
        holder.titleView.setText(title);

        return convertView;
    }
}
