/*
 * Marker interface with no methods, so implementing it adds no behaviour.
 */
package com.elnovo.bijie.raise.kview.view;

public interface IChart {
}
