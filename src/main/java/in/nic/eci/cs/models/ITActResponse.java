/*
 * Declares no fields; any reply mapped to it carries no data.
 */
package in.nic.eci.cs.models;

public class ITActResponse {
}
