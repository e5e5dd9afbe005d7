#!/usr/bin/env bash
# Starts the app under Robolectric from its launcher (see src/test/java/com/veltetor/AppLauncher.java).
# Usage: scripts/start.sh [URL]   (a URL is sent in as a VIEW intent, as another app would)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile exec:exec@start -Dstart.url="${1:-}"
