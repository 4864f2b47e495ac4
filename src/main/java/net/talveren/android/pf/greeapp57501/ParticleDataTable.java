/*
 * Plain record pairing a particle plist file name with the tag and z-order to use for it.
 */
package net.talveren.android.pf.greeapp57501;

class ParticleDataTable{
public String _plist;
public int _tag;
public int _zorder;

ParticleDataTable(String plist,int tag,int zorder){
	_plist = plist;
	_tag = tag;
	_zorder = zorder;
}
}
