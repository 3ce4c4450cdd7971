package top.talvenia.guide.bean;

/**
 * data of /api/guide/submit_drawback_request; nothing of it is read.
 */
public class CashBean {
}
