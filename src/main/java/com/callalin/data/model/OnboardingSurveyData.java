package com.callalin.data.model;

import java.io.Serializable;

/**
 * 问卷回答, the body of submitSurvey and what OnboardingSurveyRepository saves. No caller sets or
 * reads a member yet, so it declares none.
 */
public class OnboardingSurveyData implements Serializable {
}
