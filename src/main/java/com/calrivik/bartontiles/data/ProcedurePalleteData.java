/*
 * A PalleteData entry that also records the id of its procedure.
 */
package com.calrivik.bartontiles.data;

public class ProcedurePalleteData extends PalleteData{
	private int procedureId;

	public int getProcedureId() {
		return procedureId;
	}

	public void setProcedureId(int procedureId) {
		this.procedureId = procedureId;
	}

}
