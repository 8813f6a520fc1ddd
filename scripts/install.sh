#!/usr/bin/env bash
# Installs what the build needs on a fresh Debian machine (Java 17 and Maven are there already):
# aapt (v1) and the API-29 framework resources it links against, unzip for the AARs, rclone for the WebDAV tests.
set -euo pipefail
pkgs=()
command -v aapt >/dev/null || pkgs+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || pkgs+=(android-framework-res)
command -v unzip >/dev/null || pkgs+=(unzip)
[ -x /usr/sbin/smbd ] || pkgs+=(samba)   # SmbSyncTest starts smbd with its own config
command -v rclone >/dev/null || pkgs+=(rclone)
if [ ${#pkgs[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${pkgs[@]}" >/dev/null
fi
