/*
 * Serializable bean holding one project's attributes, every one a String except paramMap, each
 * with a public getter and setter. No method validates, converts or derives anything: each setter
 * stores its argument as given and each getter returns the field unchanged, so a field stays null
 * until it is set. Java serialization of an instance works only if paramMap is null or of a
 * serializable type. Fields are declared after their accessors, which Java allows and which has no
 * effect on behaviour.
 */
package com.elnovo.bijie.raise.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding or
 * removing a field changes it, and copies serialized earlier will then fail to read back.
 */
public class RaiseModel implements Serializable{

    /**
     * The price is kept as text, so callers must parse it, and a null or non-numeric value reaches
     * them unchanged.
     */
    public String getFtPlacingPrice() {
        return ftPlacingPrice;
    }

    public void setFtPlacingPrice(String ftPlacingPrice) {
        this.ftPlacingPrice = ftPlacingPrice;
    }

    private String ftPlacingPrice;
    /**
     * Rates also stay Strings, so any percent sign or count of decimal places is kept exactly as
     * it was set.
     */
    public String getFtPlacingRate() {
        return ftPlacingRate;
    }

    public void setFtPlacingRate(String ftPlacingRate) {
        this.ftPlacingRate = ftPlacingRate;
    }

    private String ftPlacingRate;
    /**
     * The end time is stored as text in whatever format it was set; nothing here parses it into a
     * date, so comparing it with other time fields is up to the caller.
     */
    public String getFtPlacingEndTime() {
        return ftPlacingEndTime;
    }

    public void setFtPlacingEndTime(String ftPlacingEndTime) {
        this.ftPlacingEndTime = ftPlacingEndTime;
    }

    private   String ftPlacingEndTime;
    public String getDistributeCycle() {
        return distributeCycle;
    }

    public void setDistributeCycle(String distributeCycle) {
        this.distributeCycle = distributeCycle;
    }

    private String distributeCycle;
    public String getFtDistributeSuccessRatio() {
        return ftDistributeSuccessRatio;
    }

    public void setFtDistributeSuccessRatio(String ftDistributeSuccessRatio) {
        this.ftDistributeSuccessRatio = ftDistributeSuccessRatio;
    }

    private String  ftDistributeSuccessRatio;

    /**
     * sort, order and defaultSort are three independent strings, and setting one never updates the
     * others.
     */
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    private   String sort;

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    private String   projectCode;
    public String getScRevenueSharingRatio() {
        return scRevenueSharingRatio;
    }

    public void setScRevenueSharingRatio(String scRevenueSharingRatio) {
        this.scRevenueSharingRatio = scRevenueSharingRatio;
    }

    private String scRevenueSharingRatio;
    /**
     * startPage, endPage, page and rows are text, so arithmetic on them needs Integer.parseInt,
     * which throws NumberFormatException on null and on non-numeric text.
     */
    public String getEndPage() {
        return endPage;
    }

    public void setEndPage(String endPage) {
        this.endPage = endPage;
    }

    private String   endPage;
    public String getDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(String defaultSort) {
        this.defaultSort = defaultSort;
    }

    private String defaultSort;
    /**
     * equals and hashCode are not overridden, so two instances with the same projectId are still
     * unequal and hash apart in collections.
     */
    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    private String projectId;
    public String getStartPage() {
        return startPage;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    private String      startPage;
    public String getDistributeNum() {
        return distributeNum;
    }

    public void setDistributeNum(String distributeNum) {
        this.distributeNum = distributeNum;
    }

    private String distributeNum;

    /**
     * The path is stored as given, with no check on its form.
     */
    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    private String  picPath;

    /**
     * projectStatus and projectStatusName are set separately, and nothing here keeps the name in
     * step with the status.
     */
    public String getProjectStatus() {
        return projectStatus;
    }

    public void setProjectStatus(String projectStatus) {
        this.projectStatus = projectStatus;
    }

    private String projectStatus;
    public String getBgPlacingPrice() {
        return bgPlacingPrice;
    }

    public void setBgPlacingPrice(String bgPlacingPrice) {
        this.bgPlacingPrice = bgPlacingPrice;
    }

    private String bgPlacingPrice;
    public String getFtEndDate() {
        return ftEndDate;
    }

    public void setFtEndDate(String ftEndDate) {
        this.ftEndDate = ftEndDate;
    }

    private String   ftEndDate;
    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    private String  order;

    /**
     * The only writer of insertTime, which getInsertTime reads.
     */
    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    /**
     * Its getter sits near the end of the class, after purchaseNum, but it reads this same field.
     */
    private String insertTime;
    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    private String    page;
    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    private   String productTypeName;
    public String getFtDistributeAmount() {
        return ftDistributeAmount;
    }

    public void setFtDistributeAmount(String ftDistributeAmount) {
        this.ftDistributeAmount = ftDistributeAmount;
    }

    private String  ftDistributeAmount;
    public String getFtMaxSubscriptionNum() {
        return ftMaxSubscriptionNum;
    }

    public void setFtMaxSubscriptionNum(String ftMaxSubscriptionNum) {
        this.ftMaxSubscriptionNum = ftMaxSubscriptionNum;
    }

    private String  ftMaxSubscriptionNum;

    /**
     * Returns the stored reference itself rather than a copy, so changes made through it are seen
     * by this model.
     */
    public ParamMap getParamMap() {
        return paramMap;
    }

    /**
     * Keeps the caller's reference, so later changes the caller makes to that ParamMap show up
     * here too.
     */
    public void setParamMap(ParamMap paramMap) {
        this.paramMap = paramMap;
    }

    /**
     * The only field that is not a String; its type decides whether serializing the whole model
     * succeeds.
     */
    private ParamMap paramMap;

    public String getNonCirculateNum() {
        return nonCirculateNum;
    }

    public void setNonCirculateNum(String nonCirculateNum) {
        this.nonCirculateNum = nonCirculateNum;
    }

    private String nonCirculateNum;

    /**
     * crowndfundedNum and ftCrowndfundNum are separate fields despite their similar names, and
     * each has its own getter and setter.
     */
    public String getCrowndfundedNum() {
        return crowndfundedNum;
    }

    public void setCrowndfundedNum(String crowndfundedNum) {
        this.crowndfundedNum = crowndfundedNum;
    }

    private String crowndfundedNum;

    public String getProjectDesc() {
        return projectDesc;
    }

    public void setProjectDesc(String projectDesc) {
        this.projectDesc = projectDesc;
    }

    private String projectDesc;
    /**
     * scRenewStartDate and scRenewEndDate are unrelated strings, and no check keeps the start
     * before the end.
     */
    public String getScRenewStartDate() {
        return scRenewStartDate;
    }

    public void setScRenewStartDate(String scRenewStartDate) {
        this.scRenewStartDate = scRenewStartDate;
    }

    private String scRenewStartDate;

    /**
     * distributeRatio and distributeRate are distinct fields; setting one leaves the other as it
     * was.
     */
    public String getDistributeRatio() {
        return distributeRatio;
    }

    public void setDistributeRatio(String distributeRatio) {
        this.distributeRatio = distributeRatio;
    }

    private String distributeRatio;
    public String getBgSubscriptionRate() {
        return bgSubscriptionRate;
    }

    public void setBgSubscriptionRate(String bgSubscriptionRate) {
        this.bgSubscriptionRate = bgSubscriptionRate;
    }

    private String bgSubscriptionRate;
    public String getFtStartDate() {
        return ftStartDate;
    }

    public void setFtStartDate(String ftStartDate) {
        this.ftStartDate = ftStartDate;
    }

    private String ftStartDate;
    public String getScRevenueDistributeCycle() {
        return scRevenueDistributeCycle;
    }

    public void setScRevenueDistributeCycle(String scRevenueDistributeCycle) {
        this.scRevenueDistributeCycle = scRevenueDistributeCycle;
    }

    private String  scRevenueDistributeCycle;


    /**
     * Another price held as text; compare prices numerically only after parsing, because as
     * strings "10" sorts before "9".
     */
    public String getFtDistributePrice() {
        return ftDistributePrice;
    }

    public void setFtDistributePrice(String ftDistributePrice) {
        this.ftDistributePrice = ftDistributePrice;
    }

    private String ftDistributePrice;

    public String getFtCrowndfundNum() {
        return ftCrowndfundNum;
    }

    public void setFtCrowndfundNum(String ftCrowndfundNum) {
        this.ftCrowndfundNum = ftCrowndfundNum;
    }

    private String ftCrowndfundNum;

    public String getBgPlacingRatio() {
        return bgPlacingRatio;
    }

    public void setBgPlacingRatio(String bgPlacingRatio) {
        this.bgPlacingRatio = bgPlacingRatio;
    }

    private String bgPlacingRatio;


    /**
     * Returns whatever text was set, which may differ from what projectStatus holds.
     */
    public String getProjectStatusName() {
        return projectStatusName;
    }

    public void setProjectStatusName(String projectStatusName) {
        this.projectStatusName = projectStatusName;
    }

    private String projectStatusName;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    private String updateTime;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    private String   productCode;

    public String getScRenewEndDate() {
        return scRenewEndDate;
    }

    public void setScRenewEndDate(String scRenewEndDate) {
        this.scRenewEndDate = scRenewEndDate;
    }

    private String scRenewEndDate;

    public String getDistributeRate() {
        return distributeRate;
    }

    public void setDistributeRate(String distributeRate) {
        this.distributeRate = distributeRate;
    }

    private   String distributeRate;

    /**
     * rows holds a single String, not a collection of records, so any list it encodes must be
     * parsed by the caller.
     */
    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    private   String rows;

    public String getFtSubscriptionRate() {
        return ftSubscriptionRate;
    }

    public void setFtSubscriptionRate(String ftSubscriptionRate) {
        this.ftSubscriptionRate = ftSubscriptionRate;
    }

    private   String ftSubscriptionRate;
    public String getBgPlacingNum() {
        return bgPlacingNum;
    }

    public void setBgPlacingNum(String bgPlacingNum) {
        this.bgPlacingNum = bgPlacingNum;
    }

    private String bgPlacingNum;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    private String   projectName;

    public String getProjectDetailedDesc() {
        return projectDetailedDesc;
    }

    public void setProjectDetailedDesc(String projectDetailedDesc) {
        this.projectDetailedDesc = projectDetailedDesc;
    }

    private String projectDetailedDesc;

    public String getPreheatTime() {
        return preheatTime;
    }

    public void setPreheatTime(String preheatTime) {
        this.preheatTime = preheatTime;
    }

    private String  preheatTime;

    /**
     * The count is text, so parse it before adding: "3" plus "2" as strings gives "32", not 5.
     */
    public String getPurchaseNum() {
        return purchaseNum;
    }

    public void setPurchaseNum(String purchaseNum) {
        this.purchaseNum = purchaseNum;
    }

    private     String purchaseNum;

    /**
     * Returns null if setInsertTime was never called.
     */
    public String getInsertTime() {
        return insertTime;
    }

    public String getFtPlacingNum() {
        return ftPlacingNum;
    }

    public void setFtPlacingNum(String ftPlacingNum) {
        this.ftPlacingNum = ftPlacingNum;
    }

    private  String ftPlacingNum;

    /**
     * ftPlacingStartTime and ftPlacingEndTime are linked only by their names, and no order between
     * them is enforced.
     */
    public String getFtPlacingStartTime() {
        return ftPlacingStartTime;
    }

    public void setFtPlacingStartTime(String ftPlacingStartTime) {
        this.ftPlacingStartTime = ftPlacingStartTime;
    }

    private String ftPlacingStartTime;

}
