/*
 * Maps the combined expositions-data answer. SERVER_DT carries the server time as text, and each
 * other field holds one section of the response, such as exhibitors, programs or news, in its
 * matching Raw answer type under the upper-case key.
 */
package com.dranomex.leader.nadc.communicator;

/**
 * Raw JSON class that is mapped to the expositions data response.
 */
public class RawGetExpositionsData extends RawApiAnswer {

    /**
     * Kept as the raw string; nothing in this class parses it.
     */
    public String SERVER_DT;

    public RawGetCompanies COMPANY;
    public RawGetExhibitors EXHIBITORS;
    public RawGetDirectory DIRECTORY;
    public RawGetFavComp FAV_COMP;
    public RawGetSpeakers SPEAKERS;
    public RawGetFavProgr FAV_PROGR;
    public RawGetChatMsg CHATMSG;
    public RawGetItems ITEMS;
    public RawGetRubricators RUBRICATORS;
    public RawGetNews NEWS;
    public RawGetExpoProgram PROGRAMS;
    public RawGetAttaches ATTACHES;
    public RawGetCompanyContacts COMP_CONTACTS;
    public RawCompGallery COMP_GALLERY;
    public RawExpoGallery EXPO_GALLERY;
    public RawGetFaq FAQ;
    public RawGetSurveys SURVEYS;
    public RawGetSurveyQuestions SURVEY_QUESTIONS;
    public RawAppointments APPOINTMENTS;
    public RawGetBroadcasts BROADCASTS;
    public RawGetProgramQuestions PROGRAM_QUESTIONS;
    public RawVisitors VISITORS;
    public RawVisitorAvals VISITOR_AVALS;
    public RawMobAppImages MOBAPPIMAGES;


}
