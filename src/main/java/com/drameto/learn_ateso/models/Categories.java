package com.drameto.learn_ateso.models;

/**
 * The reply of the categories endpoint, which nothing in the app calls or reads.
 */
public class Categories {
}
