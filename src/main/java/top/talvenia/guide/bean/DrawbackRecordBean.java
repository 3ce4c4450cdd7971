package top.talvenia.guide.bean;

import java.util.List;

/**
 * data of /api/guide/get_drawback_record: a page of the guide's withdrawal records, newest first.
 */
public class DrawbackRecordBean {
    private List<DrawbackRecordListBean> records;

    public List<DrawbackRecordListBean> getRecords() {
        return records;
    }
}
