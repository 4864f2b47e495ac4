package net.talveren.android.pf.greeapp57501;

/**
 * Plain holder; the constructor copies its three arguments unchanged.
 */
class ParticleDataTable{
public String _plist;
public int _tag;
public int _zorder;

ParticleDataTable(String _p,int _t,int _z){
	_plist = _p;
	_tag = _t;
	_zorder = _z;
}
}
