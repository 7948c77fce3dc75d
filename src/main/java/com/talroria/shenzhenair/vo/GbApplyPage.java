package com.talroria.shenzhenair.vo;

/**
 * 金库申请列表的分页信息，与账号申诉列表的分页相同
 */
public class GbApplyPage extends AppealApplyPage {
}
