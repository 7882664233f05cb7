/*
 * Promo-code answer that adds no fields to the four strings of RawApiAnswer.
 */
package com.dranomex.leader.nadc.communicator;

public class RawActivatePromocode extends RawApiAnswer {
}
