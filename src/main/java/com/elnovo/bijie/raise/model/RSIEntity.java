/*
 * Model whose only constructor takes a list of OHLCEntity; the class declares no fields.
 */
package com.elnovo.bijie.raise.model;

import java.util.List;

/**
 * RSI指数
 */
public class RSIEntity {

    public RSIEntity(List<OHLCEntity> ohlcData){

    }


}
