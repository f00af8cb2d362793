// Stand-in for the cloud IM SDK's ECGroup: a chat group as the app builds and reads it.
package com.yuntongxun.ecsdk.im;

public class ECGroup {
	public enum Scope {
		TEMP
	}

	public enum Permission {
		NEED_AUTH
	}

	private String groupId;
	private String name;
	private String declare;
	private String owner;
	private Scope scope;
	private Permission permission;
	private boolean isNotice;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDeclare(String declare) {
		this.declare = declare;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	public void setPermission(Permission permission) {
		this.permission = permission;
	}

	public void setIsNotice(boolean isNotice) {
		this.isNotice = isNotice;
	}
}
