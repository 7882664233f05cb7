/*
 * Lists the two values forward and backward.
 */
package com.dranomex.leader.nadc.surveys.entities;

public enum QuestionDirection {
    forward,
    backward
}
