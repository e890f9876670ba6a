package de.rendavia.mticket.model;

/**
 * Common base of the library's data models.
 */
public abstract class BaseModel {
}
