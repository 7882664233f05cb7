package com.dranomex.leader.nadc.utils;

/**
 * Named only by SurveyActivity's unused mAdapter field; nothing builds or calls it.
 */
public class MeetViewPagerAdapter {
}
