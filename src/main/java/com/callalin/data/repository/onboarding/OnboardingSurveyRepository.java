package com.callalin.data.repository.onboarding;

import kotlin.coroutines.Continuation;

import com.callalin.data.model.OnboardingSurveyData;

/**
 * 问卷数据仓库接口
 */
public interface OnboardingSurveyRepository {
    
    /**
     * 保存问卷回答
     */
    Object saveSurveyResponses(OnboardingSurveyData surveyData, Continuation continuation);
    
    /**
     * 获取已保存的问卷回答
     */
    Object getSavedResponses(Continuation continuation);
    
    /**
     * 提交问卷回答
     */
    Object submitSurveyResponses(OnboardingSurveyData surveyData, Continuation continuation);
    
    /**
     * 清除保存的问卷数据
     */
    Object clearSavedResponses(Continuation continuation);
}
