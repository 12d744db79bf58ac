package com.bridano.sdkandroid.general;

/**
 * The "data" object of a campaigns answer
 */
class Data {

    private Campaign[] entities;

    public Campaign[] getEntities() {
        return entities;
    }
}
