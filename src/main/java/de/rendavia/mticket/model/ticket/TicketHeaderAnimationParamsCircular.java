package de.rendavia.mticket.model.ticket;

/**
 * Rotation around the center; speed in degrees per second.
 */
public class TicketHeaderAnimationParamsCircular extends TicketHeaderAnimationParams {
}
